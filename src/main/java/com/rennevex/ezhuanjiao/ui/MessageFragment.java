/*
 * Runs the messages tab: a list of chat conversations under a header with two summary rows, one
 * for zuju notices (which carry a partyId) and one for friend requests. EventBus events feed it.
 * Push payloads become zuju or friend notices, XMPP chat messages update the conversation list,
 * ChatBeanTable and a ChatRecordTable history row, and notification-click events open the matching
 * screen. Unread state lives in three places that must stay in step: the SPUtils counters
 * zujuToastNum and addFriendToastNum, each conversation's newMsgNum in memory and in the database,
 * and the MainActivity dot that showMessagePoint recomputes. Party details are fetched over HTTP
 * before a group notification, invite dialog or detail screen is shown.
 */
package com.rennevex.ezhuanjiao.ui;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.MsgToastAdapter2;
import com.rennevex.ezhuanjiao.adapter.PartyListItemAdapter;
import com.rennevex.ezhuanjiao.adapter.PartyStarAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.DBConstant;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.constants.MessageType;
import com.rennevex.ezhuanjiao.db.AddFriendTable;
import com.rennevex.ezhuanjiao.db.ChatBeanTable;
import com.rennevex.ezhuanjiao.db.ChatRecordTable;
import com.rennevex.ezhuanjiao.db.PartyPushTable;
import com.rennevex.ezhuanjiao.httpResponse.JPPartyResponse;
import com.rennevex.ezhuanjiao.httpResponse.NullMsgResponse;
import com.rennevex.ezhuanjiao.httpResponse.PartyResponse;
import com.rennevex.ezhuanjiao.httpResponse.Response;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.AddFriendReceive;
import com.rennevex.ezhuanjiao.models.FriendInfo;
import com.rennevex.ezhuanjiao.models.MyParty;
import com.rennevex.ezhuanjiao.models.ReceiveMessage;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.service.ClickReceiver;
import com.rennevex.ezhuanjiao.utils.BitmapUtils;
import com.rennevex.ezhuanjiao.utils.DBUtils;
import com.rennevex.ezhuanjiao.utils.FileUtiles;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ProgressDialogUtil;
import com.rennevex.ezhuanjiao.utils.SPUtils;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.rennevex.ezhuanjiao.utils.XmppConnUtils;
import com.rennevex.ezhuanjiao.views.CornersTransform;
import com.rennevex.ezhuanjiao.views.ScrollGridView;
import com.drabeto.recycler_plugin.plugin.RecyclerPlugin;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.packet.Message;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Its layout is set by xUtils from fragment_message. It listens for items and buttons on the
 * conversation adapter and for clicks on the header rows, so every list and header tap lands in
 * this class.
 */
@ContentView(R.layout.fragment_message)
public class MessageFragment extends BaseFragment implements OnItemClickListener, View.OnClickListener, OnBtnClickListener {

	/**
	 * Injected by xUtils before onViewCreated. initData needs it to be non-null.
	 */
	@ViewInject(R.id.frag_message_recycler)
	private RecyclerView recyclerView;
	/**
	 * Header inflated in initHeadView and handed to RecyclerPlugin, which wraps the adapter so the
	 * header takes the first row.
	 */
	private View headView;

	/**
	 * Header views for the latest zuju notice, its time and its unread badge. They are filled in
	 * onResume and pushZuju, and the invite dialog's close button raises the badge.
	 */
	private TextView txtZujuToast;
	private TextView txtZujuTime;
	private TextView txtZujuNum;
	/**
	 * The same three views for friend requests, filled in onResume and pushAddFriend.
	 */
	private TextView txtAddFriendContent;
	private TextView txtAddFriendTime;
	private TextView txtAddFriendNum;

	private MsgToastAdapter2 adapter;
	private RecyclerPlugin plugin;

	/**
	 * Conversations behind MsgToastAdapter2, newest first. Positions from the adapter callbacks
	 * index straight into this list, and every change to it is followed by
	 * adapter.notifyDataSetChanged.
	 */
	private List<ChatBeanTable> list;

	/**
	 * Opened once in onViewCreated from the DBUtils config. Every table read and write in the
	 * fragment goes through it.
	 */
	private DbManager db;
	/**
	 * Notification ids, also used as PendingIntent request codes. Each category therefore keeps a
	 * single notification, which a newer one replaces and which the click handlers cancel by the
	 * same id.
	 */
	private final static int NOTIFICATION_ZUJU = 0x01;
	private final static int NOTIFICATION_ADD_FRIEND = 0x02;
	private final static int NOTIFICATION_CHAT_SINGLE = 0x03;
	private final static int NOTIFICATION_CHAT_GROUP = 0x04;
	/**
	 * Select what getMyPartyInfo does with the fetched party: post a group notification, open the
	 * detail screen, or show the invite dialog.
	 */
	private final static int PARTY_INFO_GROUPTOAST = 0x04;
	private final static int PARTY_INFO_GROUP = 0x05;
	private final static int PARTY_INFO_NOTIFICATION = 0x06;

	private NotificationManager notificationManager;
	/**
	 * One FriendInfo is reused for chat notifications and list clicks. Each use overwrites its id,
	 * phone, head image and nickname before it goes into an Intent.
	 */
	private FriendInfo friendInfo;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Stays registered until onDestroy. The db and notificationManager set next must exist
		// before initData runs and before onEvent handles anything, since both use them.
		EventBus.getDefault().register(this);
		DbManager.DaoConfig daoConfig = DBUtils.getDaoConfig(getActivity());
		db = x.getDb(daoConfig);
		notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		initData();
	}

	/**
	 * Refreshes the header from the last row of each notice table and the SPUtils counters, then
	 * reloads conversations and recomputes the dot. It runs on every return from the screens
	 * opened here.
	 */
	@Override
	public void onResume() {
		Log.e("", "plcgo onResume   ");
		super.onResume();
		try {
			// The last element findAll returns is shown as the latest notice. Its currentTime was
			// stamped by insert with TimeUtils.getCurrentTimeInLong and is rendered through
			// friendlyTime.
			List<PartyPushTable> tables = db.findAll(PartyPushTable.class);
			if (tables != null && tables.size() > 0) {
				txtZujuToast.setText(tables.get(tables.size() - 1).msg);
				txtZujuTime.setText(TimeUtils.friendlyTime(TimeUtils.getTime(
						tables.get(tables.size() - 1).currentTime,
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))));
				// The badge shows the stored counter only when it is positive: 3 shows "3", and 0
				// hides the badge.
				int zujuToastNum = (int) SPUtils.get(getActivity(), "zujuToastNum", 0);
				Log.e("", "plcgo zujuToastNum = " + zujuToastNum);
				if (zujuToastNum > 0) {
					txtZujuNum.setVisibility(View.VISIBLE);
					txtZujuNum.setText(zujuToastNum + "");
				} else {
					txtZujuNum.setVisibility(View.GONE);
				}
			} else {
				// A missing or empty table gives placeholder text, a blank time and a hidden
				// badge, whatever the counter holds.
				txtZujuToast.setText("无相关通知");
				txtZujuTime.setText("");
				txtZujuNum.setVisibility(View.GONE);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		try {
			List<AddFriendTable> tableList = db.findAll(AddFriendTable.class);
			if (tableList != null && tableList.size() > 0) {
				txtAddFriendContent.setText(tableList.get(tableList.size() - 1).msg);
				txtAddFriendTime.setText(TimeUtils.friendlyTime(TimeUtils.getTime(
						tableList.get(tableList.size() - 1).currentTime,
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))));
				int addFriendToastNum = (int) SPUtils.get(getActivity(), "addFriendToastNum", 0);
				Log.e("", "plcgo addFriendToastNum = " + addFriendToastNum);
				if (addFriendToastNum > 0) {
					txtAddFriendNum.setVisibility(View.VISIBLE);
					txtAddFriendNum.setText(addFriendToastNum + "");
				} else {
					txtAddFriendNum.setVisibility(View.GONE);
				}
			} else {
				txtAddFriendContent.setText("无相关通知");
				txtAddFriendTime.setText("");
				txtAddFriendNum.setVisibility(View.GONE);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The list reload must come first, because showMessagePoint scans list for unread counts.
		getToastData();
		showMessagePoint();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onViewCreated. Without it the bus would keep delivering
		// to a destroyed fragment.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Sets up the RecyclerView together with its header view.
	 */
	private void initData() {
		// list is created before the adapter, which keeps this same instance. Later clear and add
		// calls therefore show up after notifyDataSetChanged.
		friendInfo = new FriendInfo();
		list = new ArrayList();
		adapter = new MsgToastAdapter2(getActivity(), list);
		plugin = new RecyclerPlugin(getActivity(), recyclerView, adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter.setOnItemClickListener(this);
		adapter.setOnBtnClickListener(this);
		// The header views must exist before createHeader. The RecyclerView gets the plugin's
		// wrapping adapter, not the raw one.
		initHeadView();
		plugin.createHeader(headView);
		recyclerView.setAdapter(plugin.getLastAdapter());

	}

	private void initHeadView() {
		headView = LayoutInflater.from(getActivity()).inflate(R.layout.header_frag_message_recycler, null);
		txtZujuToast = (TextView) headView.findViewById(R.id.frag_message_txt_zuju_content);
		txtZujuTime = (TextView) headView.findViewById(R.id.frag_message_txt_zuju_time);
		txtZujuNum = (TextView) headView.findViewById(R.id.frag_message_txt_zuju_num);
		txtAddFriendContent = (TextView) headView.findViewById(R.id.frag_message_txt_friend_content);
		txtAddFriendTime = (TextView) headView.findViewById(R.id.frag_message_txt_friend_time);
		txtAddFriendNum = (TextView) headView.findViewById(R.id.frag_message_txt_friend_num);
		// The three header rows route their taps to onClick below.
		headView.findViewById(R.id.frag_message_relative_myfriends).setOnClickListener(this);
		headView.findViewById(R.id.frag_message_relative_friendtoast).setOnClickListener(this);
		headView.findViewById(R.id.frag_message_relative_partytoast).setOnClickListener(this);
	}

	/**
	 * Shown when the account is signed in elsewhere. Touching outside cannot dismiss it, so the
	 * user must pick one of the two buttons.
	 */
	private void kickOffline() {
		Log.e("", "plcgo  被踢下线");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("帐号异常");
		builder.setMessage("您的帐户在其他地方登录，请检查密码安全！");
		builder.setPositiveButton("退出登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears the signed-in user and the DB config and sets isFirstRun and isXmppClose.
				// It then closes the XMPP connection, finishes MainActivity and opens
				// LoginSelectActivity.
				JYYApplication.myself = null;
				SPUtils.put(getActivity(), "isFirstRun", true);
				SPUtils.put(getActivity(), "isXmppClose", true);
				DBUtils.daoConfig = null;
				XmppConnUtils.getInstance().closeConnection();
				MainActivity.instance.finish();
				open(new Intent(getActivity(), LoginSelectActivity.class));
			}
		});
		builder.setNegativeButton("重新登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Logging in again is left to whoever handles LOGIN_AGAIN_BACK; the dialog does
				// nothing else here.
				EventBus.getDefault().post(new StringEvent(null, EventBusMsgType.LOGIN_AGAIN_BACK));
			}
		});
		AlertDialog dialog = builder.create();
		// A system-alert window type lets the dialog appear above other windows. Android only
		// allows this type with the overlay permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Builds a modal for a join request (type 1) or an invitation (type 7) from the fetched party.
	 * Agree sends 0 and disagree sends 1 to the server. Closing without an answer keeps the notice
	 * unanswered (stored state 0) and raises the zuju badge. The reply paths store 1 for agreed, 2
	 * for declined and 3 for a party that has ended.
	 */
	private void inviteDialog(final int layoutId, final ReceiveMessage message, final int type, final MyParty myParty) {

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View ret = inflater.inflate(layoutId, null);
		final AlertDialog myDialog = new AlertDialog.Builder(getActivity()).create();
		myDialog.setCanceledOnTouchOutside(false);
		// setView gets a separate inflation of the same layout. After show, the window content is
		// replaced by ret, and every lookup and listener below works on ret.
		myDialog.setView(getActivity().getLayoutInflater().inflate(layoutId, null));
		myDialog.show();
		myDialog.getWindow().setContentView(ret);

		// Types other than 1 and 7 keep the layout's default title.
		if (type == 1) {
			((TextView) ret.findViewById(R.id.dialog_frag_message_txt_title)).setText("申请加入组局");
		} else if (type == 7) {
			((TextView) ret.findViewById(R.id.dialog_frag_message_txt_title)).setText("组局邀请");
		}

		ImageView imageIcon = (ImageView) ret.findViewById(R.id.dialog_frag_message_image_icon);
		if (myParty.headImgUrl != null && !"".equals(myParty.headImgUrl)) {
			Glide.with(getActivity()).load(myParty.headImgUrl).placeholder(R.mipmap.pic_loading).error(R.mipmap.ic_load_error)
					.centerCrop().transform(new CornersTransform(getActivity(), 5)).dontAnimate().into(imageIcon);
		}
		((TextView) ret.findViewById(R.id.dialog_frag_message_txt_topic)).setText(myParty.title);
		// startTime is in seconds and is multiplied by 1000 before formatting, so "1500000000"
		// becomes 1500000000000 ms. A non-numeric value makes parseLong throw.
		if (myParty.startTime != null && !"".equals(myParty.startTime)) {
			((TextView) ret.findViewById(R.id.dialog_frag_message_txt_time)).setText(TimeUtils.getTime(
					Long.parseLong(myParty.startTime) * 1000, new SimpleDateFormat
							("yyyy-MM-dd HH:mm")));
		}
		((TextView) ret.findViewById(R.id.dialog_frag_message_txt_place)).setText(myParty.addres);
		// The price line is radioLable, " ¥", the price, then the per-person unit; for example,
		// label A with price 50 gives "A ¥50元/人".
		StringBuffer buffer = new StringBuffer();
		buffer.append(myParty.radioLable).append(" ¥").append(myParty.price).append("元/人");
		((TextView) ret.findViewById(R.id.dialog_frag_message_txt_price)).setText(buffer.toString());
		((TextView) ret.findViewById(R.id.dialog_frag_message_txt_state)).setText(myParty.state);

		// Distance gets a metre suffix, so "120" shows "120米". A missing or empty distance clears
		// the field.
		if (myParty.distance != null && !"".equals(myParty.distance)) {
			((TextView) ret.findViewById(R.id.dialog_frag_message_txt_distance)).setText(myParty.distance + "米");
		} else {
			((TextView) ret.findViewById(R.id.dialog_frag_message_txt_distance)).setText("");
		}

		TextView txtStarNum = (TextView) ret.findViewById(R.id.dialog_frag_message_txt_starnum);
		// The star row and count appear only when starcount is above 0.
		if (myParty.starcount > 0) {
			final PartyStarAdapter adapter = new PartyStarAdapter(getActivity(), myParty.starcount);
			LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			RecyclerView recyclerStar = (RecyclerView) ret.findViewById(R.id.dialog_frag_message_recycler_star);
			recyclerStar.setLayoutManager(layoutManager);
			recyclerStar.setAdapter(adapter);
			txtStarNum.setVisibility(View.VISIBLE);
			txtStarNum.setText("(" + myParty.starcount + "颗星)");
		} else {
			txtStarNum.setVisibility(View.GONE);
		}
		((ScrollGridView) ret.findViewById(R.id.dialog_frag_message_grid)).setAdapter(new PartyListItemAdapter(getActivity(), myParty.CheckboxLable));
		// Closing counts the notice as one more unread zuju notice and saves the count to SPUtils,
		// so onResume shows the same number. The notice is stored with state 0.
		ret.findViewById(R.id.dialog_frag_message_image_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				txtZujuNum.setVisibility(View.VISIBLE);
				int zujuToastNum = (int) SPUtils.get(getActivity(), "zujuToastNum", 0);
				zujuToastNum++;
				txtZujuNum.setText(zujuToastNum + "");
				SPUtils.put(getActivity(), "zujuToastNum", zujuToastNum);
				insert(message, 0);
			}
		});


		ret.findViewById(R.id.dialog_frag_message_btn_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 replies through the join-request endpoint; any other type replies through
				// the invitation endpoint.
				if (type == 1) {
					replyJoinParty(0, message, myDialog);
				} else {
					replyInviteParty(0, message, myDialog);
				}

			}
		});

		ret.findViewById(R.id.dialog_frag_message_btn_disagree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 1) {
					replyJoinParty(1, message, myDialog);
				} else {
					replyInviteParty(1, message, myDialog);
				}
			}
		});

		imageIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), HomePageActivity.class);
				// authorUserId must be numeric, or parseInt throws.
				intent.putExtra("userId", Integer.parseInt(message.authorUserId));
				open(intent);
			}
		});
	}

	/**
	 * Answers a join request. isAgree is sent as isRefuse, so 0 accepts and 1 refuses the
	 * applicant joinUserId. Success stores the notice with state 1 or 2 and closes the dialog. A
	 * failure whose errorMsg contains the party-ended text stores state 3 and closes it. Any other
	 * failure only toasts and leaves the dialog open for another try.
	 */
	private void replyJoinParty(final int isAgree, final ReceiveMessage receiveMessage, final
	Dialog dialog)  {
		Map<String, String> map = new HashMap();
		map.put("partyId", receiveMessage.partyId);
		map.put("applyUserId", receiveMessage.joinUserId);
		map.put("isRefuse", isAgree + "");
		// Every request carries the signed-in user's id and token, so JYYApplication.myself must
		// be non-null.
		map.put("userId", JYYApplication.myself.id + "");
		map.put("token", JYYApplication.myself.token);
		HttpUtils.Post("https://api.example:443/jyyServer/partyPeopleController/addPeopleForParty", map, new HttpCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.e("", "plcgo reply  " + result);
				NullMsgResponse response = JsonUtils.fromJson(result, NullMsgResponse.class);
				if (isAgree == 0) {
					if ("0".equals(response.code)) {
						insert(receiveMessage, 1);
						dialog.dismiss();
					} else {
						ToastUtils.showShortToast(getActivity(), response.errorMsg);
						if (response.errorMsg.contains("该局已经结束")) {
							insert(receiveMessage, 3);
							dialog.dismiss();
						}
					}
				} else if (isAgree == 1) {
					if ("0".equals(response.code)) {
						insert(receiveMessage, 2);
						dialog.dismiss();
					} else {
						ToastUtils.showShortToast(getActivity(), response.errorMsg);
						if (response.errorMsg.contains("该局已经结束")) {
							insert(receiveMessage, 3);
							dialog.dismiss();
						}
					}
				}
			}

			// A network failure toasts and keeps the dialog open; nothing is stored.
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				Log.e("", "plcgo reply error   " + ex.getMessage());
				ToastUtils.showShortToast(getActivity(), "操作失败， 服务器出现异常！");
			}
		});
	}

	/**
	 * Answers an invitation, where isAgree 0 accepts and 1 declines, using the same stored states
	 * as replyJoinParty. On acceptance it also fetches the party and opens its detail screen
	 * through getMyPartyInfo.
	 */
	private void replyInviteParty(final int isAgree, final ReceiveMessage receiveMessage, final Dialog dialog) {
		Map<String, String> map = new HashMap();
		map.put("partyId", receiveMessage.partyId);
		map.put("isAgree", isAgree + "");
		map.put("userId", JYYApplication.myself.id + "");
		map.put("token", JYYApplication.myself.token);
		HttpUtils.Post("https://api.example:443/jyyServer/partyController/agreeInvitationPeoPle", map, new HttpCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.e("", "plcgo invite  " + result);
				Response response = JsonUtils.fromJson(result, Response.class);
				if (isAgree == 0) {
					if ("0".equals(response.code)) {
						insert(receiveMessage, 1);
						dialog.dismiss();
						getMyPartyInfo(PARTY_INFO_GROUP, "" + receiveMessage.partyId, "", null);
					} else {
						ToastUtils.showShortToast(getActivity(), response.errorMsg);
						if (response.errorMsg.contains("该组局已结束")) {
							insert(receiveMessage, 3);
							dialog.dismiss();
						}
					}
				} else if (isAgree == 1) {
					if ("0".equals(response.code)) {
						insert(receiveMessage, 2);
						dialog.dismiss();
					} else {
						ToastUtils.showShortToast(getActivity(), response.errorMsg);
						if (response.errorMsg.contains("该组局已结束")) {
							insert(receiveMessage, 3);
							dialog.dismiss();
						}
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				Log.e("", "plcgo reply error   " + ex.getMessage());
				ToastUtils.showShortToast(getActivity(), "操作失败， 服务器出现异常！");
			}
		});
	}

	/**
	 * Rebuilds list from ChatBeanTable in the reverse of findAll's order, which puts the row saved
	 * last on top, matching addItemData inserting at index 0. If findAll throws, list and the
	 * adapter keep what they had.
	 */
	private void getToastData() {
		try {
			List<ChatBeanTable> chatList = db.findAll(ChatBeanTable.class);
			list.clear();
			if (chatList != null && chatList.size() > 0) {
				Collections.reverse(chatList);
				list.addAll(chatList);
			}
			adapter.notifyDataSetChanged();

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saves a zuju notice as a PartyPushTable row stamped with the current time and an answer
	 * state. Callers use 0 for unanswered, 1 agreed, 2 declined and 3 ended. onResume shows the
	 * last row, and save errors are only printed.
	 */
	private void insert(ReceiveMessage message, int isAgree) {
		try {
			PartyPushTable partyPush = new PartyPushTable();
			partyPush.id = message.id;
			partyPush.authorUserId = message.authorUserId;
			partyPush.ChildrenTypeId = message.ChildrenTypeId;
			partyPush.url = message.headImgUrl;
			partyPush.joinUserId = message.joinUserId;
			partyPush.partyId = message.partyId;
			partyPush.msg = message.msg;
			partyPush.currentTime = TimeUtils.getCurrentTimeInLong();
			partyPush.isAgree = isAgree;
			partyPush.partyName = message.partyName;
			db.save(partyPush);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves a friend request stamped with the current time. onResume shows the last row of this
	 * table.
	 */
	private void insertAddFriend(AddFriendReceive message) {
		try {
			AddFriendTable friendPush = new AddFriendTable();
			friendPush.id = message.id;
			friendPush.ChildrenTypeId = message.ChildrenTypeId;
			friendPush.msg = message.msg;
			friendPush.requestUserName = message.requestUserName;
			friendPush.requestUserHead = message.requestUserHead;
			friendPush.currentTime = TimeUtils.getCurrentTimeInLong();
			friendPush.userPhone = message.userPhone;
			friendPush.requestUserPhone = message.requestUserPhone;
			db.save(friendPush);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears unread for the conversation at position. It scans ChatBeanTable for the first row
	 * whose phone equals the list entry's phone, writes newMsgNum 0 for it and stops. position
	 * must be valid in list, errors are only printed, and list itself is not changed here.
	 */
	private void updateChat(int position) {
		try {
			List<ChatBeanTable> tables = db.findAll(ChatBeanTable.class);
			if (tables != null) {
				for (int i = 0; i < tables.size(); i++) {
					Log.e("", "plcgo table phone = " + tables.get(i).phone + "   list phone = " + list.get
							(position).phone);
					if (tables.get(i).phone != null && tables.get(i).phone.equals(list.get(position).phone)) {
						tables.get(i).newMsgNum = 0;
						db.update(tables.get(i), String.valueOf(WhereBuilder.b("phone", "=", list.get(position)
								.phone)), "newMsgNum");
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as updateChat, but matches the row by id, as group entries are keyed. A null result
	 * from findAll throws inside the try and is only printed.
	 */
	private void updateGroup(int position) {
		try {
			List<ChatBeanTable> tables = db.findAll(ChatBeanTable.class);
			for (int i = 0; i < tables.size(); i++) {
				Log.e("", "plcgo table id = " + tables.get(i).id + "   list phone = " + list.get(position)
						.id);
				if (tables.get(i).id == list.get(position).id) {
					tables.get(i).newMsgNum = 0;
					db.update(tables.get(i), String.valueOf(WhereBuilder.b("id", "=", list.get(position).id)),
							"newMsgNum");
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every conversation row whose column named by where equals value. Callers pass id for
	 * groups and phone for single chats.
	 */
	private void deleteItem(String where, String value) {
		try {
			db.delete(ChatBeanTable.class, WhereBuilder.b(where, "=", value));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The MainActivity dot is hidden only when both SPUtils counters are at or below zero and no
	 * entry in list has a nonzero newMsgNum. For example, counters 0 and 0 with one conversation
	 * at 2 keep the dot shown. It reads the in-memory list, so list must be current when this
	 * runs.
	 */
	private void showMessagePoint() {
		int zujuToastNum = (int) SPUtils.get(getActivity(), "zujuToastNum", 0);
		int addFriendToastNum = (int) SPUtils.get(getActivity(), "addFriendToastNum", 0);
		// Ends true for an empty list or when every newMsgNum is 0; the first nonzero count stops
		// the scan with false.
		boolean isListNew = true;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).newMsgNum != 0) {
				isListNew = false;
				break;
			} else {
				isListNew = true;
			}
		}
		Log.e("", "plcgo  point  zujuToastNum = " + zujuToastNum + "   addFriendToastNum = " +
				addFriendToastNum + "   isListNew = " + isListNew);

		if (zujuToastNum <= 0 && addFriendToastNum <= 0 && isListNew) {
			MainActivity.instance.setMessagePointShow(false);
		} else {
			MainActivity.instance.setMessagePointShow(true);
		}
	}

	/**
	 * Fetches one party by id with the current location, then acts on type. It posts a group-chat
	 * notification titled with the party, opens the detail screen, or shows the invite dialog
	 * chosen by message.ChildrenTypeId. message is read only in the PARTY_INFO_NOTIFICATION case,
	 * so the other callers pass null; content is used only for the notification.
	 */
	private void getMyPartyInfo(final int type, final String partyId, final String content, final ReceiveMessage message) {
		Map<String, String> map = new HashMap();
		map.put("partyId", partyId);
		map.put("lng", JYYApplication.longitude + "");
		map.put("lat", JYYApplication.latitude + "");
		map.put("userId", JYYApplication.myself.id + "");
		map.put("token", JYYApplication.myself.token);
		HttpUtils.Get("https://api.example:443/jyyServer/partyController/getPartyById", map, new HttpCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.e("", "plcgo----partyid-------> " + result);
				PartyResponse response = JsonUtils.fromJson(result, PartyResponse.class);
				// Hidden on success and on error, because onItemClick shows a progress dialog
				// before this request.
				ProgressDialogUtil.hide();
				// A non-zero code shows and stores nothing.
				if ("0".equals(response.code)) {
					switch (type) {
						case PARTY_INFO_GROUPTOAST:
							Intent intent = new Intent(getActivity(), ClickReceiver.class);
							intent.putExtra("myParty", response.result);
							intent.putExtra("click", "groupChat");
							showNotification(intent, response.result.title, content, NOTIFICATION_CHAT_GROUP);
							break;
						case PARTY_INFO_GROUP:
							Intent intentGroup = new Intent(getActivity(), PartyDetailActivity.class);
							intentGroup.putExtra("myParty", response.result);
							open(intentGroup);
							break;
						case PARTY_INFO_NOTIFICATION:
							// Only ChildrenTypeId 1 or 7 opens a dialog; any other value does
							// nothing here.
							if ("1".equals(message.ChildrenTypeId)) {
								inviteDialog(R.layout.dialog_message_invite, message, 1, response.result);
							} else if ("7".equals(message.ChildrenTypeId)) {
								inviteDialog(R.layout.dialog_message_invite, message, 7, response.result);
							}
							break;
					}
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				Log.e("", "plcgo----partyid-------> " + ex.getMessage());
				ProgressDialogUtil.hide();
			}
		});
	}

	/**
	 * Posts one notification in category notify. The request code equals notify and
	 * FLAG_UPDATE_CURRENT is set, so a later notification in the same category reuses the
	 * PendingIntent with the new extras, and the same id replaces the earlier notification. A null
	 * intent gives a notification with no tap action.
	 */
	public void showNotification(Intent intent, String title, String content, int notify) {
		Notification.Builder builder = new Notification.Builder(getActivity());
		if (intent != null) {
			PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), notify, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendingIntent);
		}
		builder.setSmallIcon(R.mipmap.ic_logo_app);//设置图标
		builder.setContentTitle(title);//设置标题
		builder.setContentText(content);//消息内容
		builder.setWhen(System.currentTimeMillis());//发送时间
		builder.setAutoCancel(true);//设置点击后取消Notification
		builder.setTicker("新消息");//第一次提示消息的时候显示在通知栏上
		Notification notification = builder.build();
		// Setting defaults and flags directly on the built notification gives it sound, lights and
		// auto-cancel, replacing what the builder put in those fields.
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(notify, notification);
	}

	/**
	 * 未缓存时添加的新的会话
	 */
	private void addItemData(Message message, int num) {
		ChatBeanTable chatBeanTable = new ChatBeanTable();
		// Chattype 1 is a single chat keyed by the sender. Any other value is a group keyed by
		// partyid, carrying the group's url, party name and creator.
		if (message.getChattype() == 1) {
			chatBeanTable.name = message.getNickname();
			chatBeanTable.isGroupChat = false;
			chatBeanTable.headImgUrl = message.getHeadImgUrl();
			chatBeanTable.creator = message.getSenderid();
		} else {
			chatBeanTable.name = message.getNickname();
			chatBeanTable.isGroupChat = true;
			chatBeanTable.url = message.getUrl();
			chatBeanTable.id = message.getPartyid();
			chatBeanTable.partyname = message.getPartyname();
			chatBeanTable.creator = message.getCreator();
		}
		// num is the previous unread count, so the entry gets num + 1. For example, 3 becomes 4,
		// and -1 (chat already open) becomes 0.
		chatBeanTable.newMsgNum = num + 1;
		// The key is the part of the sender address before '@', so "a@host/res" gives "a".
		chatBeanTable.phone = message.getFrom().split("@")[0];
		chatBeanTable.userId = message.getSenderid();
		if (message.getConenttype() == MessageType.CHAT_TEXT) {
			// Emoji tokens get a path and an extension: "#[f_static_12]#" becomes
			// "#[face/png/f_static_12.png]#". Voice, picture and gift messages get a bracketed
			// placeholder label instead.
			if (message.getBody().contains("#[f_static_")) {
				chatBeanTable.content = message.getBody().replaceAll("f_static_", "face/png/f_static_")
						.replaceAll("]#", ".png]#");
			} else {
				chatBeanTable.content = message.getBody();
			}
		} else if (message.getConenttype() == MessageType.CHAT_YUYIN) {
			chatBeanTable.content = "[语音]";
		} else if (message.getConenttype() == MessageType.CHAT_PIC) {
			chatBeanTable.content = "[图片]";
		} else if (message.getConenttype() == MessageType.CHAT_GIFT) {
			chatBeanTable.content = "[礼物]";
		}
		chatBeanTable.time = message.getTime();
		// Inserted at the top to keep newest first. This only changes memory; insertChatBean
		// writes the row.
		list.add(0, chatBeanTable);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 存入会话
	 */
	private void insertChatBean(Message message, int num) {
		ChatBeanTable chatBeanTable = new ChatBeanTable();
		try {
			if (message.getChattype() == 1) {
				chatBeanTable.name = message.getNickname();
				chatBeanTable.headImgUrl = message.getHeadImgUrl();
				chatBeanTable.isGroupChat = false;
				chatBeanTable.creator = message.getSenderid();
			} else {
				chatBeanTable.id = message.getPartyid();
				chatBeanTable.name = message.getNickname();
				chatBeanTable.partyname = message.getPartyname();
				chatBeanTable.url = message.getUrl();
				chatBeanTable.isGroupChat = true;
				chatBeanTable.creator = message.getCreator();
			}
			// Same count rule as addItemData: the stored newMsgNum is the previous count plus one.
			chatBeanTable.newMsgNum = num + 1;
			chatBeanTable.userId = message.getSenderid();
			chatBeanTable.phone = message.getFrom().split("@")[0].toLowerCase();
			if (message.getConenttype() == MessageType.CHAT_TEXT) {
				if (message.getBody().contains("#[f_static_")) {
					chatBeanTable.content = message.getBody().replaceAll("f_static_", "face/png/f_static_")
							.replaceAll("]#", ".png]#");
				} else {
					chatBeanTable.content = message.getBody();
				}
			} else if (message.getConenttype() == MessageType.CHAT_YUYIN) {
				chatBeanTable.content = "[语音]";
			} else if (message.getConenttype() == MessageType.CHAT_PIC) {
				chatBeanTable.content = "[图片]";
			} else if (message.getConenttype() == MessageType.CHAT_GIFT) {
				chatBeanTable.content = "[礼物]";
			}

			chatBeanTable.time = message.getTime();
			// Each call adds a row. Callers delete the conversation's old row first, so each
			// conversation keeps one row.
			db.save(chatBeanTable);

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles one incoming single-chat message. It posts a notification unless that chat is open,
	 * then moves or adds the conversation at the top with an updated unread count in list and
	 * ChatBeanTable. Finally it saves a ChatRecordTable history row and posts FROM_MESSAGE_TO_CHAT
	 * with the message. isNew must come in false; it turns true once an existing conversation is
	 * found.
	 */
	private void pushChat(Message message, int number, boolean isNew) {
		/**
		 * 展示推送消息弹框
		 */
		String toastPhone = (String) SPUtils.get(getActivity(), "toastPhone", "");
		// Skipped only while ChatActivity exists and the sender's phone equals the value stored
		// under toastPhone.
		if (ChatActivity.instance == null || !message.getFrom().split("@")[0].equals(toastPhone)) {
			friendInfo.phone = message.getFrom().split("@")[0];
			friendInfo.headImgUrl = message.getHeadImgUrl();
			friendInfo.nickname = message.getNickname();
			friendInfo.id = message.getSenderid();
			Intent intentChat = new Intent(getActivity(), ClickReceiver.class);
			intentChat.putExtra("friendInfo", friendInfo);
			intentChat.putExtra("click", "singleChat");
			String content = "";
			if (message.getConenttype() == MessageType.CHAT_TEXT) {
				if (message.getBody().contains("#[f_static_")) {
					content = message.getBody().replaceAll("f_static_", "face/png/f_static_")
							.replaceAll("]#", ".png]#");
				} else {
					content = message.getBody();
				}
			} else if (message.getConenttype() == MessageType.CHAT_YUYIN) {
				content = "[语音]";
			} else if (message.getConenttype() == MessageType.CHAT_PIC) {
				content = "[图片]";
			} else if (message.getConenttype() == MessageType.CHAT_GIFT) {
				content = "[礼物]";
			}
			showNotification(intentChat, message.getNickname(), content, NOTIFICATION_CHAT_SINGLE);
		}
		/**
		 * 修改数据
		 */
		for (int i = 0; i < list.size(); i++) {
			if (message.getFrom().split("@")[0].equals(list.get(i).phone)) {
				try {
					int unreadNum;
					if (ChatActivity.instance != null && message.getFrom().split("@")[0].equals(toastPhone)) {
						unreadNum = -1;
					} else {
						unreadNum = list.get(i).newMsgNum;
					}
					// The delete must come before insertChatBean so the table keeps one row per
					// phone.
					db.delete(ChatBeanTable.class, WhereBuilder.b("phone", "=", list.get(i).phone));
					insertChatBean(message, unreadNum);
					list.remove(list.get(i));
					addItemData(message, unreadNum);
					isNew = true;
					break;
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}

		// First message from this sender: a new entry with unread count 1.
		if (!isNew) {
			insertChatBean(message, 0);
			addItemData(message, 0);
		}

		/**
		 * 保存消息记录
		 */
		ChatRecordTable record = new ChatRecordTable();
		record.nickname = message.getNickname();
		record.headImgUrl = message.getHeadImgUrl();
		record.from = 2;
		record.isRead = false;
		record.userId = message.getSenderid();
		record.contentType = message.getConenttype();
		// For single chats, where and phone both hold the sender's phone; pushGroup puts the party
		// id in where instead.
		record.where = message.getFrom().split("@")[0];
		record.phone = message.getFrom().split("@")[0];
		record.time = message.getTime();
		if (message.getConenttype() == MessageType.CHAT_TEXT) {
			if (message.getBody().contains("#[f_static_")) {
				record.content = message.getBody().replaceAll("f_static_", "face/png/f_static_")
						.replaceAll("]#", ".png]#");
			} else {
				record.content = message.getBody();
			}
		} else if (message.getConenttype() == MessageType.CHAT_YUYIN) {
			Log.e("", "plcgo  recordtime = " + message.getRecordTime());
			// A missing recordTime defaults to 2; a non-numeric value makes parseFloat throw.
			if (message.getRecordTime() != null) {
				record.recordTime = Float.parseFloat(message.getRecordTime());
			} else {
				record.recordTime = 2;
			}
			// The body is base64 audio, decoded into a new file under the record path. The record
			// keeps the file path, and setJsondata puts the same path on the message before it is
			// posted.
			File dir = new File(DBConstant.getRecordPath());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String fileNameString = FileUtiles.generalFileName();
			File file = new File(dir, fileNameString);
			record.content = file.getAbsolutePath();

			FileUtiles.base64ToFile(message.getBody(), file.getAbsolutePath());
			message.setJsondata(file.getAbsolutePath());
		} else if (message.getConenttype() == MessageType.CHAT_PIC) {
			// The file name uses body characters 50 to 64 with slashes removed, so the body must
			// be at least 65 characters long. The image BitmapUtils decodes from the body is
			// written to that file.
			String path = DBConstant.DB_PATH + JYYApplication.myself.phone + "/chat_" + message
					.getBody().substring(50, 65).replace("/", "") + ".png";
			File file = new File(path);
			BitmapUtils.bitmapToFile(BitmapUtils.stringtoBitmap(message.getBody()), file);
			record.content = path;
		} else if (message.getConenttype() == MessageType.CHAT_GIFT) {
			record.giftId = message.getGiftId();
			record.giftName = message.getGiftName();
			record.giftPic = message.getGiftPic();
			record.giftPrice = message.getGiftPrice();
		}

		try {
			db.save(record);
		} catch (DbException e) {
			Log.e("", "plcgo path = " + e.getMessage());
			e.printStackTrace();
		}

		// Posted after the record is saved, so a FROM_MESSAGE_TO_CHAT listener gets the message
		// with any audio path already set.
		EventBus.getDefault().post(new StringEvent(message, EventBusMsgType.FROM_MESSAGE_TO_CHAT));
	}

	/**
	 * Group version of pushChat. Conversations are matched by partyid instead of phone, and
	 * suppression checks PartyDetailActivity and toastPartyId. The notification waits for the
	 * party fetch to get its title, and the record's where holds the party id. It ends by posting
	 * FROM_MESSAGE_TO_PARTYDETAIL.
	 */
	private void pushGroup(Message message, int number, boolean isNew) {
		Log.e("", "plcgo 收到群聊消息");
		int toastPartyId = (int) SPUtils.get(getActivity(), "toastPartyId", 0);
		if (PartyDetailActivity.instance == null || message.getPartyid() != toastPartyId) {
			String content = "";
			if (message.getConenttype() == MessageType.CHAT_TEXT) {
				if (message.getBody().contains("#[f_static_")) {
					content = message.getBody().replaceAll("f_static_", "face/png/f_static_")
							.replaceAll("]#", ".png]#");
				} else {
					content = message.getBody();
				}
			} else if (message.getConenttype() == MessageType.CHAT_YUYIN) {
				content = "[语音]";
			} else if (message.getConenttype() == MessageType.CHAT_PIC) {
				content = "[图片]";
			}
			// The party title is known only after the fetch returns, so the group notification is
			// posted from getMyPartyInfo's callback.
			getMyPartyInfo(PARTY_INFO_GROUPTOAST, "" + message.getPartyid(), content, null);

		}
		/**
		 * 修改数据
		 */
		for (int i = 0; i < list.size(); i++) {
			// Same carry-over as pushChat: the existing count is kept, or set to -1 while this
			// party's detail screen is open.
			if (list.get(i).id == message.getPartyid()) {
				try {
					int unreadNum;
					if (PartyDetailActivity.instance != null && message.getPartyid() == toastPartyId) {
						unreadNum = -1;
					} else {
						unreadNum = list.get(i).newMsgNum;
					}
					db.delete(ChatBeanTable.class, WhereBuilder.b("id", "=", list.get(i).id));
					insertChatBean(message, unreadNum);
					list.remove(list.get(i));
					addItemData(message, unreadNum);
					isNew = true;
					break;
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}

		// First message for this party: a new entry with unread count 1.
		if (!isNew) {
			insertChatBean(message, 0);
			addItemData(message, 0);
		}

		ChatRecordTable record = new ChatRecordTable();
		record.nickname = message.getNickname();
		record.headImgUrl = message.getHeadImgUrl();
		record.from = 2;
		record.userId = message.getSenderid();
		// where holds the party id as text, for example 42 gives "42".
		record.where = message.getPartyid() + "";
		record.contentType = message.getConenttype();
		record.phone = message.getFrom().split("@")[0];
		record.time = message.getTime();
		if (message.getConenttype() == MessageType.CHAT_TEXT) {
			if (message.getBody().contains("#[f_static_")) {
				record.content = message.getBody().replaceAll("f_static_", "face/png/f_static_")
						.replaceAll("]#", ".png]#");
			} else {
				record.content = message.getBody();
			}
		} else if (message.getConenttype() == MessageType.CHAT_YUYIN) {
			if (message.getRecordTime() != null) {
				record.recordTime = Float.parseFloat(message.getRecordTime());
			} else {
				record.recordTime = 2;
			}
			File dir = new File(DBConstant.getRecordPath());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String fileNameString = FileUtiles.generalFileName();
			File file = new File(dir, fileNameString);
			record.content = file.getAbsolutePath();
			FileUtiles.base64ToFile(message.getBody(), file.getAbsolutePath());
			message.setJsondata(file.getAbsolutePath());
		} else if (message.getConenttype() == MessageType.CHAT_PIC) {
			String path = DBConstant.DB_PATH + JYYApplication.myself.phone + "/chat_" + message
					.getBody().substring(50, 65).replace("/", "") + ".png";
			File file = new File(path);
			BitmapUtils.bitmapToFile(BitmapUtils.stringtoBitmap(message.getBody()), file);
			record.content = path;
		}


		try {
			db.save(record);
		} catch (DbException e) {
			e.printStackTrace();
		}

		EventBus.getDefault().post(new StringEvent(message, EventBusMsgType.FROM_MESSAGE_TO_PARTYDETAIL));
	}

	/**
	 * Handles a zuju notice: shows the dot and puts the message and current time in the header.
	 * Join requests and invitations fetch the party to show the answer dialog. Other notices, or
	 * any notice while the user's state equals the value compared below, are counted as unread and
	 * stored with state 0. A notification is posted in every case.
	 */
	private void pushZuju(ReceiveMessage response) {
		((MainActivity) getActivity()).setMessagePointShow(true);
		int zujuToastNum = (int) SPUtils.get(getActivity(), "zujuToastNum", 0);
		txtZujuToast.setText(response.msg);
		txtZujuTime.setText(TimeUtils.getTime(TimeUtils.getCurrentTimeInLong(), new SimpleDateFormat
				("yyyy-MM-dd HH:mm")));
		// On the dialog path nothing is counted or stored here; the dialog's buttons do that.
		if ("1".equals(response.ChildrenTypeId) && !"忙碌".equals(JYYApplication.myself.userstate)) { //申请加入组局
			getMyPartyInfo(PARTY_INFO_NOTIFICATION, response.partyId, "", response);
		} else if ("7".equals(response.ChildrenTypeId) && !"忙碌".equals(JYYApplication.myself
				.userstate)) {//组局邀请
			getMyPartyInfo(PARTY_INFO_NOTIFICATION, response.partyId, "", response);
		} else {
			txtZujuNum.setVisibility(View.VISIBLE);
			zujuToastNum++;
			txtZujuNum.setText(zujuToastNum + "");
			SPUtils.put(getActivity(), "zujuToastNum", zujuToastNum);
			insert(response, 0);
		}
		Intent zujuIntent = new Intent(getActivity(), ClickReceiver.class);
		zujuIntent.putExtra("click", "zuju");
		showNotification(zujuIntent, "组局通知", response.msg, NOTIFICATION_ZUJU);
		int toastPartyId = (int) SPUtils.get(getActivity(), "toastPartyId", 0);
		// partyId is a string, so the stored int is compared as text: 42 matches "42". A match
		// forwards the notice to the open detail screen.
		if (PartyDetailActivity.instance != null && response.partyId.equals(toastPartyId + "")) {
			EventBus.getDefault().post(new StringEvent(response, EventBusMsgType.FROM_MESSAGE_TO_PARTYDETAIL_ZUJUTOAST));
		}
	}

	/**
	 * Counts a friend request: it raises addFriendToastNum in SPUtils and on the badge, shows the
	 * message and current time, and saves the request. Its notification's tap broadcasts
	 * click=addFriend to ClickReceiver.
	 */
	private void pushAddFriend(AddFriendReceive friendReceive) {
		Log.e("", "plcgo ");
		((MainActivity) getActivity()).setMessagePointShow(true);
		int addFriendToastNum = (int) SPUtils.get(getActivity(), "addFriendToastNum", 0);
		addFriendToastNum++;
		SPUtils.put(getActivity(), "addFriendToastNum", addFriendToastNum);
		txtAddFriendNum.setVisibility(View.VISIBLE);
		txtAddFriendNum.setText(addFriendToastNum + "");
		txtAddFriendContent.setText(friendReceive.msg);
		txtAddFriendTime.setText(TimeUtils.getTime(TimeUtils.getCurrentTimeInLong(),
				new SimpleDateFormat("yyyy-MM-dd HH:mm")));
		insertAddFriend(friendReceive);
		Intent addFriendIntent = new Intent(getActivity(), ClickReceiver.class);
		addFriendIntent.putExtra("click", "addFriend");
		showNotification(addFriendIntent, "添加好友通知", friendReceive.msg, NOTIFICATION_ADD_FRIEND);
	}

	/**
	 * Main-thread entry for every StringEvent; msgType picks the handler and unknown types are
	 * ignored. PUSH_MESSAGE carries a JSON string and PUT_CHAT_MESSAGE an XMPP Message. The
	 * notification-click types carry a FriendInfo or MyParty, which is matched against list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(StringEvent event) throws IOException {
		switch (event.msgType) {
			case EventBusMsgType.SEND_SUCCESS_BACK:
				getToastData();
				break;
			case EventBusMsgType.PUSH_MESSAGE:
				ReceiveMessage response = JsonUtils.fromJson((String) event.msg, ReceiveMessage.class);
				// A parentTypeId marks a zuju notice. Otherwise the JSON is parsed again as a
				// friend request, and a ParentTypeId other than 2 is forwarded unchanged as
				// FROM_MESSAGE_TO_XYX.
				if (response.parentTypeId != null) {
					pushZuju(response);
				} else {
					AddFriendReceive friendReceive = JsonUtils.fromJson((String) event.msg, AddFriendReceive.class);
					if (friendReceive.ParentTypeId == 2) {
						pushAddFriend(friendReceive);
					} else {
						Log.e("", "plcgo xyx push ");
						EventBus.getDefault().post(new StringEvent(event.msg, EventBusMsgType.FROM_MESSAGE_TO_XYX));
					}
				}
				break;
			case EventBusMsgType.PUT_CHAT_MESSAGE:
				((MainActivity) getActivity()).setMessagePointShow(true);
				Message message = (Message) event.msg;
				// Each message starts with number 0 and isNew false, which pushChat and pushGroup
				// rely on.
				int number = 0;
				boolean isNew = false;
				if (message.getChattype() == 1) {
					pushChat(message, number, isNew);
				} else {
					pushGroup(message, number, isNew);
				}
				break;
			case EventBusMsgType.CLICK_NOTIFICATION_SINGLECHAT:
				FriendInfo info = (FriendInfo) event.msg;
				// Opens the chat only if a single-chat entry has the sender's userId; with no
				// match nothing opens.
				for (int i = 0; i < list.size(); i++) {
					if (info.id == list.get(i).userId) {
						Intent intentChat = new Intent(getActivity(), ChatActivity.class);
						intentChat.putExtra("friendInfo", info);
						open(intentChat);
						updateChat(i);
						showMessagePoint();
						list.get(i).newMsgNum = 0;
						adapter.notifyDataSetChanged();
						break;
					}
				}

				break;
			case EventBusMsgType.CLICK_NOTIFICATION_GROUPCHAT:
				MyParty party = (MyParty) event.msg;
				for (int i = 0; i < list.size(); i++) {
					// For the matching party it clears unread through updateGroup, cancels the
					// group notification and opens the detail screen.
					if (list.get(i).id == party.id) {
						updateGroup(i);
						notificationManager.cancel(NOTIFICATION_CHAT_GROUP);
						Intent intentGroup = new Intent(getActivity(), PartyDetailActivity.class);
						intentGroup.putExtra("myParty", party);
						open(intentGroup);
						break;
					}
				}
				break;
			case EventBusMsgType.CLICK_NOTIFICATION_ADDFRIEND:
				open(new Intent(getActivity(), AddFriendToastActivity.class));
				notificationManager.cancel(NOTIFICATION_ADD_FRIEND);
				// The counter is reset before showMessagePoint so the dot reflects it; the header
				// badge updates in onResume.
				SPUtils.put(getActivity(), "addFriendToastNum", 0);
				showMessagePoint();
				break;
			case EventBusMsgType.CLICK_NOTIFICATION_ZUJU:
				// The counter is reset before showMessagePoint so the dot reflects it; the header
				// badge updates in onResume.
				SPUtils.put(getActivity(), "zujuToastNum", 0);
				notificationManager.cancel(NOTIFICATION_ZUJU);
				open(new Intent(getActivity(), ZujuToastActivity.class));
				showMessagePoint();
				break;
			case EventBusMsgType.TO_MESSAGE_KICKLINE:
				kickOffline();
				break;
		}
	}

	/**
	 * Fetches a party by greatPartyId and opens JPDetailActivity with it. It hides the progress
	 * dialog shown by onItemClick on both outcomes and does nothing more on a non-zero code.
	 */
	private void getJPPartyInfo(String partyId) {
		Map<String, String> map = new HashMap();
		map.put("greatPartyId", partyId);
		map.put("userId", JYYApplication.myself.id + "");
		map.put("token", JYYApplication.myself.token);
		HttpUtils.Get("https://api.example:443/jyyServer/partyController/getGreatPartyById", map, new HttpCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.e("", "plcgo----jppartydetail-------> " + result);
				ProgressDialogUtil.hide();
				JPPartyResponse response = JsonUtils.fromJson(result, JPPartyResponse.class);
				if ("0".equals(response.code)) {
					Intent intent = new Intent(getActivity(), JPDetailActivity.class);
					intent.putExtra("jpModel", response.result);
					open(intent);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				ProgressDialogUtil.hide();
				Log.e("", "plcgo----error  jppartydetail-------> " + ex.getMessage());
			}
		});
	}

	/**
	 * Group entries open either the JP detail screen or, after a fetch, the party detail screen.
	 * Single entries open ChatActivity directly with the shared friendInfo. Either way, unread is
	 * cleared in the table and in list, the category's notification is cancelled, and the dot is
	 * recomputed.
	 */
	@Override
	public void onItemClick(View view, int position) {

		if (list.get(position).isGroupChat) {
			// A group entry whose name is exactly this literal is sent to getJPPartyInfo with the
			// entry's id.
			if ("010010002".equals(list.get(position).name)) {
				ProgressDialogUtil.show(getActivity(), "加载中...");
				Log.e("", "plcgo  id = " + list.get(position).id);
				getJPPartyInfo(list.get(position).id + "");
			} else {
				ProgressDialogUtil.show(getActivity(), "加载中...");
				updateGroup(position);
				notificationManager.cancel(NOTIFICATION_CHAT_GROUP);
				getMyPartyInfo(PARTY_INFO_GROUP, "" + list.get(position).id, "", null);
			}

		} else {
			friendInfo.id = list.get(position).userId;
			friendInfo.phone = list.get(position).phone;
			friendInfo.headImgUrl = list.get(position).headImgUrl;
			friendInfo.nickname = list.get(position).name;
			Intent intentChat = new Intent(getActivity(), ChatActivity.class);
			intentChat.putExtra("friendInfo", friendInfo);
			open(intentChat);
			updateChat(position);
			notificationManager.cancel(NOTIFICATION_CHAT_SINGLE);
		}
		showMessagePoint();
		list.get(position).newMsgNum = 0;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Event Ioc InjectView
	 */
	@Event(R.id.frag_message_image_add)
	private void click(View view) {
		if (view != null) {
			switch (view.getId()) {
				case R.id.frag_message_image_add:
					open(new Intent(getActivity(), SearchFriendActivity.class));
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
				case R.id.frag_message_relative_myfriends:
					open(new Intent(getActivity(), MyFriendsActivity.class));
					break;
				case R.id.frag_message_relative_partytoast:
					// Opening the notice screen zeroes its counter and cancels its notification
					// before the dot is recomputed.
					SPUtils.put(getActivity(), "zujuToastNum", 0);
					notificationManager.cancel(NOTIFICATION_ZUJU);
					open(new Intent(getActivity(), ZujuToastActivity.class));
					showMessagePoint();
					break;
				case R.id.frag_message_relative_friendtoast:
					// Opening the notice screen zeroes its counter and cancels its notification
					// before the dot is recomputed.
					open(new Intent(getActivity(), AddFriendToastActivity.class));
					notificationManager.cancel(NOTIFICATION_ADD_FRIEND);
					SPUtils.put(getActivity(), "addFriendToastNum", 0);
					showMessagePoint();
					break;
			}
		}

	}

	/**
	 * Swipe-delete removes the conversation from the table (by id for groups, by phone for single
	 * chats) and from list. The icon opens the home page of the entry's creator, which addItemData
	 * sets to the sender for single chats and the party creator for groups.
	 */
	@Override
	public void btnClick(View view, int position) {
		if (view != null) {
			switch (view.getId()) {
				case R.id.item_frag_message_txt_swipemenu:
					if (list.get(position).isGroupChat) {
						deleteItem("id", "" + list.get(position).id);
					} else {
						deleteItem("phone", list.get(position).phone);
					}

					list.remove(position);
					adapter.notifyDataSetChanged();
					break;
				case R.id.item_frag_message_image_icon:
					Intent intent = new Intent(getActivity(), HomePageActivity.class);
					intent.putExtra("userId", list.get(position).creator);
					open(intent);
					break;

			}
		}

	}

}
