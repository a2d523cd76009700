/*
 * Creates a plain Dialog themed with the Full_Dialog style and adds no behavior of its own.
 */
package com.zalriro.view;

import android.app.Dialog;
import android.content.Context;

import com.zensania.core.R;

/**
 * 动画dialog
 */
public class AnimationDialog extends Dialog {
	public AnimationDialog(Context context) {
		super(context, R.style.Full_Dialog);
	}
}
