/*
 * Lets the user choose which of sixteen fixed game destinations goes into one shortcut slot of
 * CollectDialog, the slot index arriving through the constructor. The choices are built once into
 * a list of maps, shown in a GridView through CollectEditBaseAdapter, and read back by the item
 * click listener. A pick whose icon already sits in any slot is refused with an alert; otherwise
 * its icon, path and label image are stored under that slot's keys and a new CollectDialog is
 * shown.
 */
package com.zalriro.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalriro.utils.AppUtils;
import com.zensania.core.MainActivity;
import com.zensania.core.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 收藏项编辑
 * 
 */
public class CollectEditDialog extends Dialog {
	/**
	 * Serves as the storage context for AppUtils and as the owner of the alert and of the reopened
	 * CollectDialog.
	 */
	private MainActivity context;
	/**
	 * CollectDialog passes 0 to 5 here; it selects which collect_ keys the click listener writes.
	 */
	private int outPosition; // 父窗口点击项
	/**
	 * Each map holds item_image and item_image_txt as drawable ids (Integer) and item_url as a
	 * String path; the click listener casts to exactly these types, so new entries must keep them.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;
	private CollectEditBaseAdapter adapter;

	/**
	 * Bare dialog only; context, the list and the grid stay unset.
	 */
	public CollectEditDialog(Context context) {
		super(context);
	}

	public CollectEditDialog(MainActivity context, int position) {
		super(context, R.style.collect_dialog);
		outPosition = position;
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collect_edit_dialog);
		Window dialogWindow = getWindow();
		dialogWindow.setWindowAnimations(R.style.collect_dialog_style); // 添加动画
		GridView gridview = (GridView) findViewById(R.id.gridview);
		// The list must exist before the adapter is built from it, so this call comes first.
		getGridViewData();
		adapter = new CollectEditBaseAdapter(context, lstImageItem);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * Fills the list only while it is null, so a second call keeps the existing entries; the order
	 * of the adds gives the grid positions, position 0 being the c_reward entry.
	 */
	private void getGridViewData() {
		if (lstImageItem == null) {
			lstImageItem = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map ;
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_reward);
			map.put("item_url", "/battles/attack/0/1");
			map.put("item_image_txt", R.drawable.c_reward_txt);
			lstImageItem.add(map);
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_pkarea);
			map.put("item_url", "/pks/prepare");
			map.put("item_image_txt", R.drawable.c_pkarea_txt);
			lstImageItem.add(map);
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_general);
			map.put("item_url", "/players/checkTavern/1");
			map.put("item_image_txt", R.drawable.c_general_txt);
			lstImageItem.add(map);
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_notice);
			map.put("item_url", "/playersDailyMissions/doDailyMission/0");
			map.put("item_image_txt", R.drawable.c_notice_txt);
			lstImageItem.add(map);
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_warehouse);
			map.put("item_url", "/players/checkExchange/");
			map.put("item_image_txt", R.drawable.c_warehouse_txt);
			lstImageItem.add(map);
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_hospital);
			map.put("item_url", "/players/restoreLife/");
			map.put("item_image_txt", R.drawable.c_hospital_txt);
			lstImageItem.add(map);
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_storehouse);
			map.put("item_url", "/homes/storehouse");
			map.put("item_image_txt", R.drawable.c_storehouse_txt);
			lstImageItem.add(map);
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_army);
			map.put("item_url", "/players/playerInfo");
			map.put("item_image_txt", R.drawable.c_army_txt);
			lstImageItem.add(map);
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_cangbaoge);
			map.put("item_url", "/players/browseTreasure/");
			map.put("item_image_txt", R.drawable.c_cangbaoge_txt);
			lstImageItem.add(map);
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_horserace);
			map.put("item_url", "/Racecourse/bet");
			map.put("item_image_txt", R.drawable.c_horserace_txt);
			lstImageItem.add(map);
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_challenge);
			map.put("item_url", "/PkContests");
			map.put("item_image_txt", R.drawable.c_challenge_txt);
			lstImageItem.add(map);
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_square);
			map.put("item_url", "/CitySquares/dailySign/");
			map.put("item_image_txt", R.drawable.c_square_txt);
			lstImageItem.add(map);
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_militarycamp);
			map.put("item_url", "/cityBattles/sign");
			map.put("item_image_txt", R.drawable.c_militarycamp_txt);
			lstImageItem.add(map);
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_equipment);
			map.put("item_url", "/playerGeneralItems/allocateProps");
			map.put("item_image_txt", R.drawable.c_equipment_txt);
			lstImageItem.add(map);
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_xuanwutang);
			map.put("item_url", "/guilds/guildBattleIndex/");
			map.put("item_image_txt", R.drawable.c_xuanwutang_txt);
			lstImageItem.add(map);
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_xiangtang);
			map.put("item_url", "/guilds/sign/");
			map.put("item_image_txt", R.drawable.c_xiangtang_txt);
			lstImageItem.add(map);
		}
	}

	/**
	 * 是否重复了
	 */
	public boolean isExist(int defaultIcon) {
		// Compares the candidate icon with all six stored slot icons, skipping empty ones (-1).
		// The icon id serves as the identity, so picking the entry already in the current slot
		// also counts as a duplicate.
		for (int i = 0; i < 6; i++) {
			int curId = AppUtils.getInt(context, "collect_" + i);
			if (curId != -1) {
				if (curId == defaultIcon)
					return true;
			}
		}
		return false;
	}

	/**
	 * Shows a one-button alert titled with the app name; the OK button only closes it.
	 */
	public void alert(String text) {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.app_name)
				.setMessage(text)
				.setPositiveButton(android.R.string.ok, null).create().show();
	}

	/**
	 * 返回键关闭对话框
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the editor without storing anything and without reopening CollectDialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent,// The AdapterView where the
													// click happened
				View view,// The view within the AdapterView that was clicked
				int position,// The position of the view in the adapter
				long id// The row id of the item that was clicked
		) {
			// The grid position is used directly as the list index.
			HashMap<String, Object> obj = lstImageItem.get(position);
			int defaultIcon = (Integer) obj.get("item_image");
			if (isExist(defaultIcon)) {
				alert("快捷键已经存在");
			} else {
				int txtIcon = (Integer) obj.get("item_image_txt");
				String strUrl = (String) obj.get("item_url");
				// Stores all three keys for the slot; CollectDialog decides a slot is filled from
				// collect_ alone and then reads collect_txt_ and collect_url_ with it.
				AppUtils.putInt(context,
						"collect_" + outPosition, defaultIcon);
				AppUtils.putString(context, "collect_url_"
						+ outPosition, strUrl);
				AppUtils.putInt(context,
						"collect_txt_" + outPosition, txtIcon);
				dismiss();
				// A new CollectDialog is created, so it rereads the values just stored; it starts
				// outside edit mode.
				CollectDialog mCollectDialog = new CollectDialog(context);
				mCollectDialog.show();
				// Empties the list after the pick, once the dialog is already dismissed.
				lstImageItem.clear();
			}
		}
	}
}
