/*
 * Lists message box messages in a pull-to-refresh list with pull-down reload, pull-up paging, a
 * checkbox edit mode for select-all and delete, and a detail screen per message. Data comes from
 * the service's message box manager into mDataList, and every reload posts REFRESH_VIEW so
 * MyHandler pushes the list into the adapter on the main thread. A MessageEvent processor
 * registered in init and removed in onDestroy shows a new-message banner and raises system
 * notifications for messages that are not offline. Edit mode spans isCheckBoxMode, checkedSet, the
 * operation layout, the title button text and the adapter's flags, and hideOperation resets all of
 * them together.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.ServiceEventProcessor;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.event.MessageEvent;
import com.torneto.service.service.user.EventMessage;
import com.torneto.service.service.user.Message;
import com.torneto.service.service.user.MessageBoxManager;
import com.torneto.service.service.user.SystemMessage;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.APPSPManager;
import com.rendalin.lingtong.ui.adapter.ItemClickEvent;
import com.rendalin.lingtong.ui.adapter.ItemClickEventType;
import com.rendalin.lingtong.ui.adapter.ItemClickListener;
import com.rendalin.lingtong.ui.adapter.MessageBoxAdapter;
import com.rendalin.lingtong.ui.misc.MessageNotification;
import com.rendalin.lingtong.ui.pullrefreshview.PullToRefreshBase;
import com.rendalin.lingtong.ui.pullrefreshview.PullToRefreshListView;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 消息列表类 设置了更新UI,添加，删除信息 功能
 */
@ContentView(R.layout.activity_msg_box)
public class MessageBoxActivity extends TitleViewActivity
{
    private Context context;
    
    @ViewInject(R.id.lv_msg)
    private PullToRefreshListView lv_msg;
    
    private ListView mListView;
    
    private MessageBoxAdapter mAdapter;
    
    @ViewInject(R.id.operation_layout)
    private LinearLayout operationLayout;
    
    /**
     * Replaced wholesale by full reloads and appended to by pull-up paging; refreshAdapter hands
     * the current reference to the adapter.
     */
    private List<Message> mDataList;
    
    /**
     * Holds the selected Message objects; as a HashSet it relies on Message equality and is
     * cleared by hideOperation, selectAll and each confirmed delete.
     */
    private Set<Message> checkedSet = new HashSet<Message>();
    
    @ViewInject(R.id.select_all)
    private Button select;
    
    /**
     * Number of older messages requested per pull-up.
     */
    private final int pageSize = 5;
    
    /**
     * Set to true by the title button; only hideOperation sets it back to false.
     */
    private boolean isCheckBoxMode = false;
    
    @ViewInject(R.id.new_message)
    private TextView newMessage;
    
    /**
     * Constructed during field setup on the main thread, so every post, including posts from
     * service callbacks, is handled on the main thread.
     */
    private MyHandler myHandler = new MyHandler(this);
    
    private static final int REFRESH_VIEW = 1000;
    
    private static final int NEW_MESSAGE = 1002;
    
    private static final int SHOW_NOTIFICATION = 1003;
    
    /**
     * scrollState 0 is the pull-down reload and 1 is the pull-up page load; any other value is
     * ignored.
     */
    PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener()
    {
        
        @Override
        public void onRefresh(int scrollState)
        {
            // 下拉刷新
            if (scrollState == 0)
            {
                // 从客户端SDK中获取新的事件
                Service.getInstance()
                        .getMessageBoxManager()
                        .resetHistory();
                // After the manager's history is reset, the whole list is fetched again and
                // replaces mDataList, the same reset-then-fetch order used by init and the
                // new-message banner.
                mDataList = Service.getInstance()
                        .getMessageBoxManager()
                        .getAllMessageList();
                myHandler.sendEmptyMessage(REFRESH_VIEW);
                // The indicator is stopped right away; the adapter itself is updated later, when
                // REFRESH_VIEW is handled.
                lv_msg.onRefreshComplete();
            }
            // 上拉加载更早的消息
            else if (scrollState == 1)
            {
                List<Message> messageList = Service.getInstance()
                        .getMessageBoxManager()
                        .getEarlierMessageList(pageSize);
                // Completion is signalled before the empty check, so the indicator also stops when
                // there is nothing older.
                lv_msg.onRefreshComplete();
                if (messageList == null || messageList.size() == 0)
                {
                    ToastUtils.showToast("没有更多数据");
                    return;
                }
                // Older messages are appended to the end; with 10 shown and 5 returned, the list
                // holds 15 after REFRESH_VIEW.
                for (Message message : messageList)
                {
                    mDataList.add(message);
                }
                myHandler.sendEmptyMessage(REFRESH_VIEW);
            }
        }
    };
    
    @Override
    public void init()
    {
        // The application context is used for the adapter and for the delete dialog.
        context = getApplicationContext();
        initTitleBar();
        initList();
        // 先重置消息历史
        Service.getInstance().getMessageBoxManager().resetHistory();
        // The history is reset before the first fetch, and the event processor is registered only
        // after it.
        getMessage();
        registerMessageEvent();
        
        // Opening the box clears the app's stored new-message flag.
        APPSPManager.setNewMessage(false);
        // 请求未读消息
        Service.getInstance().searchUnreadMessage(new ServiceResultProcessor()
        {
            
            @Override
            public void process(ServiceResult serviceResult)
            {
            }
        });
    }
    
    /**
     * 收到消息通知更新
     */
    private void registerMessageEvent()
    {
        Service.getInstance()
                .registerServiceEventProcessor(MessageEvent.class,
                        new ServiceEventProcessor()
                        {
                            @Override
                            public void process(ServiceEvent event)
                            {
                                // The cast relies on this processor being registered only for
                                // MessageEvent.class.
                                MessageEvent result = (MessageEvent) event;
                                
                                // Any non-empty batch shows the banner, offline or not.
                                if (result.getMessageList().size() != 0)
                                    sendMessage(NEW_MESSAGE,
                                            null);
                                
                                // Only batches that are not offline raise notifications; an online
                                // batch of 3 messages posts one NEW_MESSAGE and three
                                // SHOW_NOTIFICATION messages.
                                if (!result.isOffline())
                                {
                                    List<Message> mList = result.getMessageList();
                                    if (mList != null && mList.size() > 0)
                                    {
                                        for (Message msg : mList)
                                        {
                                            sendMessage(SHOW_NOTIFICATION,
                                                    msg);
                                        }
                                    }
                                    
                                }
                            }
                            
                            @Override
                            public Class<? extends ServiceEvent> expectedEventType()
                            {
                                return MessageEvent.class;
                            }
                            
                        });
    }
    
    /**
     * 给handler发送消息
     * 
     * @param what 消息事件
     * @param obj
     */
    private void sendMessage(int what, Object obj)
    {
        // obtainMessage takes a pooled Message already targeted at myHandler, so sendToTarget
        // queues it on the main thread even when called from a service callback.
        android.os.Message msg = myHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }
    
    /**
     * 获取消息列表方法
     */
    private void getMessage()
    {
        // A new list reference is swapped in; the adapter only sees it once refreshAdapter calls
        // setData.
        mDataList = Service.getInstance()
                .getMessageBoxManager()
                .getAllMessageList();
        myHandler.sendEmptyMessage(REFRESH_VIEW);
    }
    
    /**
     * TitleBar初始化
     */
    private void initTitleBar()
    {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.message_box));
        initRightView(getResources().getString(R.string.edit));
        setRightViewOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The title button toggles edit mode; when leaving it, hideOperation also clears
                // the selection and sets the label back.
                if (isCheckBoxMode)
                {
                    initRightView(getResources().getString(R.string.edit));
                    hideOperation();
                }
                else
                {
                    showOperation();
                    initRightView(getResources().getString(R.string.cancel));
                    isCheckBoxMode = true;
                }
            }
        });
    }
    
    /**
     * 初始化ListView 并添加添加监听
     */
    private void initList()
    {
        // Starts empty so the adapter has a non-null list before the first REFRESH_VIEW.
        mDataList = new ArrayList<Message>();
        // 设置ListView 支持下拉和上刷新
        lv_msg.setOnRefreshListener(mOnrefreshListener);
        // The adapter goes on the inner ListView that the pull-to-refresh wrapper exposes.
        mListView = lv_msg.getRefreshableView();
        mAdapter = new MessageBoxAdapter(context, mDataList);
        mAdapter.setItemClickListener(new ItemClickListener()
        {
            
            @Override
            public void onClick(int postion)
            {
                checkMessageInfo(postion);
            }
            
            @Override
            public void clickEvent(ItemClickEvent event)
            {
                checkClickEvent(event);
            }
            
        });
        mListView.setAdapter(mAdapter);
    }
    
    /**
     * Only CHECKED events change the selection; with 3 messages, checking all 3 switches the
     * button to deselect-all, and unchecking any one switches it back to select-all.
     */
    protected void checkClickEvent(ItemClickEvent event)
    {
        if (event.getItemClickEventType() == ItemClickEventType.CHECKED)
        {
            Message message = mDataList.get(event.getPosition());
            if (event.isChecked())
            {
                if (!checkedSet.contains(message))
                {
                    checkedSet.add(message);
                }
            }
            else
            {
                if (checkedSet.contains(message))
                {
                    checkedSet.remove(message);
                }
            }
            
            select.setText(checkedSet.size() == mDataList.size()
                    ? getResources().getString(R.string.deselect_all)
                    : getResources().getString(R.string.select_all));
        }
    }
    
    /**
     * 跳转当前选择消息内容
     * 
     * @param postion 当前item的position
     */
    private void checkMessageInfo(int postion)
    {
        // 若postion大于mDataList的size，则刷新整个List
        if (postion > mDataList.size())
        {
            // A full reload is done here instead of opening a message.
            getMessage();
        }
        else
        {
            // The message is marked read in memory and in storage, and the adapter is redrawn,
            // before navigation starts.
            mDataList.get(postion).setNew(false);
            // 修改数据库当前消息是否未读
            Service.getInstance()
                    .getMessageBoxManager()
                    .resetNewFlag(mDataList.get(postion));
            // 更新适配器
            mAdapter.notifiy();
            Message message = mDataList.get(postion);
            // Event messages send description, date and pictures to the detail screen, system
            // messages send only their url, and any other subtype is only marked read.
            if (message instanceof EventMessage)
            {
                Intent intent = new Intent(this, ContentIntroduceActivity.class);// 跳转详情页面
                intent.putExtra("title",
                        getResources().getString(R.string.message_box));
                intent.putExtra("content",
                        ((EventMessage) message).getDescription());
                intent.putExtra("time", ((EventMessage) message).getDate());
                intent.putStringArrayListExtra("pictures",
                        (ArrayList<String>) ((EventMessage) message).getPictures());
                startActivity(intent);
            }
            else if (message instanceof SystemMessage)
            {
                Intent intent = new Intent(this, ContentIntroduceActivity.class);// 跳转详情页面
                intent.putExtra("title",
                        getResources().getString(R.string.message_box));
                intent.putExtra("url", ((SystemMessage) message).getUrl());
                startActivity(intent);
            }
        }
    }
    
    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive; messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler
    {
        private final WeakReference<MessageBoxActivity> mainActivityReference;
        
        public MyHandler(MessageBoxActivity mainActivity)
        {
            mainActivityReference = new WeakReference<MessageBoxActivity>(mainActivity);
        }
        
        @Override
        public void handleMessage(android.os.Message msg)
        {
            final MessageBoxActivity curActivity = mainActivityReference.get();
            if (curActivity != null)
            {
                switch (msg.what)
                {
                // UI界面重新加载数据
                    case REFRESH_VIEW:
                        curActivity.refreshAdapter();
                        break;
                    
                    // 收到新消息，显示新消息提示
                    case NEW_MESSAGE:
                        curActivity.newMessage.setVisibility(View.VISIBLE);
                        break;
                    
                    // 系统通知栏收到推送消息提醒
                    case SHOW_NOTIFICATION:
                        // obj is the Message that the event processor passed to sendMessage.
                        Message message = (Message) msg.obj;
                        
                        MessageNotification mn = new MessageNotification();
                        mn.showNotification(message.getDescription());
                        break;
                }
            }
        }
    }
    
    /**
     * 下拉刷新适配器
     */
    private void refreshAdapter()
    {
        // Every refresh also leaves edit mode, so a pull-down during editing drops the current
        // selection and hides the banner.
        hideOperation();
        newMessage.setVisibility(View.GONE);
        mAdapter.setData(mDataList);
        mAdapter.notifiy();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes the processor that registerMessageEvent added in init, by the same event class.
        Service.getInstance().deRegisterServiceEventProcessor(MessageEvent.class);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    /**
     * 展示选择消息或图片， 并发生视图变化
     */
    private void showOperation()
    {
        // The panel is made visible first, then given its slide-in animation, and the adapter
        // switches to checkbox rows.
        operationLayout.setVisibility(View.VISIBLE);
        operationLayout.setAnimation(AnimationUtils.loadAnimation(this,
                R.anim.slide_in_from_bottom));
        
        mAdapter.setEditMode(true);
        mAdapter.notifiy();
    }
    
    /**
     * 隐藏选择消息或图片，并发生视图变化
     */
    private void hideOperation()
    {
        operationLayout.setAnimation(AnimationUtils.loadAnimation(this,
                R.anim.slide_out_to_bottom));
        // Clearing both the local set and the adapter's all-selected flag makes the next edit
        // session start with nothing checked.
        checkedSet.clear();
        
        mAdapter.setEditMode(false);
        mAdapter.setAllSelected(false);
        mAdapter.notifiy();
        operationLayout.setVisibility(View.GONE);
        
        isCheckBoxMode = false;
        initRightView(getResources().getString(R.string.edit));
        
    }
    
    /**
     * 点击事件处理方法
     * 
     * @param v 整个activity的View的点击事件
     */
    @OnClick({ R.id.delete, R.id.new_message, R.id.select_all })
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The banner forces the same reset-then-fetch reload as a pull-down.
            case R.id.new_message:
                // 从MessageBox中获取消息
                Service.getInstance()
                        .getMessageBoxManager()
                        .resetHistory();
                getMessage();
                break;
            case R.id.delete:
                deleteMessage();
                break;
            case R.id.select_all:
                selectAll();
                break;
            
        }
    }
    
    /**
     * 全选操作
     */
    private void selectAll()
    {
        // The button's label is the state: if it reads select-all, everything gets selected,
        // otherwise everything is cleared.
        boolean isSelectAll = TextUtils.equals(select.getText()
                        .toString(),
                getResources().getString(R.string.select_all));
        checkedSet.clear();
        
        if (isSelectAll)
        {
            for (Message message : mDataList)
            {
                checkedSet.add(message);
            }
            select.setText(getResources().getString(R.string.deselect_all));
        }
        else
        {
            select.setText(getResources().getString(R.string.select_all));
        }
        
        // The adapter gets both flags before notifyDataSetChanged redraws the checkboxes.
        mAdapter.setEditMode(isCheckBoxMode);
        mAdapter.setAllSelected(isSelectAll);
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * 删除当前选中Message操作
     */
    private void deleteMessage()
    {
        // With nothing selected, a toast is shown and no dialog opens.
        if (checkedSet.size() == 0)
        {
            showToast(getResources().getString(R.string.select_message_empty));
            return;
        }
        else
        {
            AlertTool.warn(getApplicationContext(),
                    getResources().getString(R.string.warning_hint),
                    getResources().getString(R.string.ensure_delete),
                    getResources().getString(R.string.ensure_hint),
                    new DialogInterface.OnClickListener()
                    {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Each checked message is removed from the visible list and deleted
                            // through the manager; the screen stays in edit mode afterwards.
                            Set<Message> set = checkedSet;
                            MessageBoxManager messageBoxManager = Service.getInstance()
                                    .getMessageBoxManager();
                            for (Iterator<Message> messageSetIt = set.iterator(); messageSetIt.hasNext();)
                            {
                                Message message = messageSetIt.next();
                                mDataList.remove(message);
                                messageBoxManager.deleteMessage(message);
                            }
                            mAdapter.setAllSelected(false);
                            checkedSet.clear();
                            mAdapter.notifiy();
                            select.setText(getResources().getString(R.string.select_all));
                        }
                    },
                    getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener()
                    {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            AlertTool.dismiss();
                        }
                    });
        }
    }
    
    /**
     * 手机虚拟回退键拦截操作
     * 
     *@param event
     *@return dispatch                      
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // A back key-down is always consumed: in edit mode it only closes the operation panel.
        boolean dispatch = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (operationLayout.getVisibility() == View.VISIBLE)
            {
                hideOperation();
            }
            else
            {
                // 0xFFFFFFFF is -1 as an int, the same value as Activity.RESULT_OK.
                setResult(0xFFFFFFFF);
                finish();
            }
            return dispatch;
        }
        
        return super.dispatchKeyEvent(event);
    }
    
}
