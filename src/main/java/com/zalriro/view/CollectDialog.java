/*
 * Shows six shortcut slots plus an edit toggle, each slot drawn from values kept through AppUtils
 * under the keys collect_N (icon), collect_txt_N (label image) and collect_url_N (path). Tapping a
 * filled slot outside edit mode loads its path in the main activity. Tapping an empty slot, or any
 * slot in edit mode, opens CollectEditDialog for that index and closes this dialog. The editor
 * stores the chosen entry and opens a fresh CollectDialog, which rereads the stored values.
 */
package com.zalriro.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalriro.utils.AppUtils;
import com.zensania.core.MainActivity;
import com.zensania.core.R;

/**
 * 收藏项
 */
public class CollectDialog extends Dialog implements View.OnClickListener {
	/**
	 * Toggled only by clickEdit; while true, setContent draws every filled slot's label as the
	 * change marker instead of its stored label.
	 */
	private boolean isEdit; // 是否是编辑状态
	/**
	 * Set only by the MainActivity constructor; it is both the storage context for AppUtils and
	 * the target of loadUrl, and the Context-only constructor leaves it null.
	 */
	private MainActivity mainController;

	/**
	 * Builds only the bare dialog: no layout, listeners or slot content are set up here.
	 */
	public CollectDialog(Context context) {
		super(context);
		isEdit = false;
	}

	public CollectDialog(MainActivity context) {
		super(context, R.style.collect_dialog);
		isEdit = false;
		mainController = context;
		// Must come before setContentView, since window features can no longer be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorites_dialog);
		// Seven clickable views share this dialog as listener; onClick maps the first six to slot
		// indices 0 to 5 and the seventh to the edit toggle.
		int[] ids = { R.id.c_item_0, R.id.c_item_1, R.id.c_item_2, R.id.c_item_3, R.id.c_item_4, R.id.c_item_5, R.id.c_item_6 };
		for (int i = 0; i < ids.length; i++) {
			super.findViewById(ids[i]).setOnClickListener(this);
		}
		Window dialogWindow = getWindow();
		dialogWindow.setWindowAnimations(R.style.collect_dialog_style); // 添加动画
		// Runs with isEdit false, so filled slots get their stored label images.
		setContent();
		// With at least one slot filled the tip switches to the c_str_tip_3 text; with all six
		// empty the layout's own tip stays.
		if (!isInit()) {
			TextView textView = (TextView) super
					.findViewById(R.id.c_operation_tip);
			textView.setText(R.string.c_str_tip_3);
		}
	}

	/**
	 * Repeats one step for slots 0 to 5: a stored icon of -1 marks the slot empty and leaves its
	 * views as they are; otherwise the icon is shown and the label becomes c_change_txt in edit
	 * mode or the stored collect_txt_N image. For example, collect_2 holding an icon id with
	 * isEdit false sets c_item_image_2 to that icon and c_item_image_txt_2 to the collect_txt_2
	 * value.
	 */
	private void setContent() {
		int collect_0 = AppUtils.getInt(mainController, "collect_0");
		if (collect_0 != -1) {
			ImageView view_0 = (ImageView) super
					.findViewById(R.id.c_item_image_0);
			view_0.setImageResource(collect_0);
			if (isEdit) {
				ImageView text_0 = (ImageView) super
						.findViewById(R.id.c_item_image_txt_0);
				text_0.setImageResource(R.drawable.c_change_txt);
			} else {
				int resId = AppUtils.getInt(mainController, "collect_txt_0");
				ImageView text_0 = (ImageView) super
						.findViewById(R.id.c_item_image_txt_0);
				text_0.setImageResource(resId);
			}

		}

		int collect_1 = AppUtils.getInt(mainController, "collect_1");
		if (collect_1 != -1) {
			ImageView view_1 = (ImageView) super
					.findViewById(R.id.c_item_image_1);
			view_1.setImageResource(collect_1);
			if (isEdit) {
				ImageView text_1 = (ImageView) super
						.findViewById(R.id.c_item_image_txt_1);
				text_1.setImageResource(R.drawable.c_change_txt);
			} else {
				int resId = AppUtils.getInt(mainController, "collect_txt_1");
				ImageView text_1 = (ImageView) super
						.findViewById(R.id.c_item_image_txt_1);
				text_1.setImageResource(resId);
			}

		}
		int collect_2 = AppUtils.getInt(mainController, "collect_2");
		if (collect_2 != -1) {
			ImageView view_2 = (ImageView) super
					.findViewById(R.id.c_item_image_2);
			view_2.setImageResource(collect_2);
			if (isEdit) {
				ImageView text_2 = (ImageView) super
						.findViewById(R.id.c_item_image_txt_2);
				text_2.setImageResource(R.drawable.c_change_txt);
			} else {
				int resId = AppUtils.getInt(mainController, "collect_txt_2");
				ImageView text_2 = (ImageView) super
						.findViewById(R.id.c_item_image_txt_2);
				text_2.setImageResource(resId);
			}

		}
		int collect_3 = AppUtils.getInt(mainController, "collect_3");
		if (collect_3 != -1) {
			ImageView view_3 = (ImageView) super
					.findViewById(R.id.c_item_image_3);
			view_3.setImageResource(collect_3);
			if (isEdit) {
				ImageView text_3 = (ImageView) super
						.findViewById(R.id.c_item_image_txt_3);
				text_3.setImageResource(R.drawable.c_change_txt);
			} else {
				int resId = AppUtils.getInt(mainController, "collect_txt_3");
				ImageView text_3 = (ImageView) super
						.findViewById(R.id.c_item_image_txt_3);
				text_3.setImageResource(resId);
			}

		}
		int collect_4 = AppUtils.getInt(mainController, "collect_4");
		if (collect_4 != -1) {
			ImageView view_4 = (ImageView) super
					.findViewById(R.id.c_item_image_4);
			view_4.setImageResource(collect_4);
			if (isEdit) {
				ImageView text_4 = (ImageView) super
						.findViewById(R.id.c_item_image_txt_4);
				text_4.setImageResource(R.drawable.c_change_txt);
			} else {
				int resId = AppUtils.getInt(mainController, "collect_txt_4");
				ImageView text_4 = (ImageView) super
						.findViewById(R.id.c_item_image_txt_4);
				text_4.setImageResource(resId);
			}

		}
		int collect_5 = AppUtils.getInt(mainController, "collect_5");
		if (collect_5 != -1) {
			ImageView view_5 = (ImageView) super
					.findViewById(R.id.c_item_image_5);
			view_5.setImageResource(collect_5);
			if (isEdit) {
				ImageView text_5 = (ImageView) super
						.findViewById(R.id.c_item_image_txt_5);
				text_5.setImageResource(R.drawable.c_change_txt);
			} else {
				int resId = AppUtils.getInt(mainController, "collect_txt_5");
				ImageView text_5 = (ImageView) super
						.findViewById(R.id.c_item_image_txt_5);
				text_5.setImageResource(resId);
			}

		}
	}

	/**
	 * 是否是初始状态
	 */
	public boolean isInit() {
		// Checks the same six keys that setContent draws; any value other than -1 ends the scan
		// early with false.
		for (int i = 0; i < 6; i++) {
			int curId = AppUtils.getInt(mainController, "collect_" + i);
			if (curId != -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Consumes the back key and closes the dialog; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 点击事件实现
	 */
	public void click(int position) {
		// In edit mode the slot is reassigned whether or not it is filled; this dialog is
		// dismissed on every path, and the editor shows a new one after a pick.
		if (isEdit) {
			CollectEditDialog mCollectEditDialog = new CollectEditDialog(
					mainController, position);
			mCollectEditDialog.show();
			dismiss();
		} else {
			// A filled slot's stored path, such as /pks/prepare from CollectEditDialog, is passed
			// through AppUtils.constructUrl before loading.
			if (AppUtils.getInt(mainController, "collect_" + position) != -1) {
				String url = AppUtils.getString(mainController, "collect_url_"
						+ position);
				mainController.loadUrl(AppUtils.constructUrl(mainController, url));
				dismiss();
			} else {
				CollectEditDialog mCollectEditDialog = new CollectEditDialog(
						mainController, position);
				mCollectEditDialog.show();
				dismiss();
			}
		}
	}

	/**
	 * 编辑按钮点击事件
	 */
	public void clickEdit() {
		// Flips the mode, sets the tip text to match, then redraws the slots so their labels
		// follow the new mode.
		isEdit = !isEdit;
		if (isEdit) {
			((TextView) super.findViewById(R.id.c_operation_tip))
					.setText(R.string.c_str_tip_2);
		} else {
			TextView textView = (TextView) super
					.findViewById(R.id.c_operation_tip);
			textView.setText(R.string.c_str_tip_3);
		}
		setContent();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.c_item_0:
			click(0);
			break;
		case R.id.c_item_1:
			click(1);
			break;
		case R.id.c_item_2:
			click(2);
			break;
		case R.id.c_item_3:
			click(3);
			break;
		case R.id.c_item_4:
			click(4);
			break;
		case R.id.c_item_5:
			click(5);
			break;
		// The seventh view is the edit toggle rather than a slot, which is why isInit and
		// setContent stop at index 5.
		case R.id.c_item_6:
			clickEdit();
			break;
		}

	}
}
