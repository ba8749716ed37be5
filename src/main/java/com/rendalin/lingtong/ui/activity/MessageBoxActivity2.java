package com.rendalin.lingtong.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.data.MessageBoxData;
import com.torneto.service.service.result.SearchMessageBoxResult;
import com.torneto.service.service.result.SetMessageReadedResult;
import com.torneto.service.util.NetUtil;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.adapter.MessageAdapter;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.rendalin.lingtong.ui.view.LoadMoreListView;
import com.rendalin.lingtong.ui.view.RefreshAndLoadMoreView;
import com.rendalin.lingtong.ui.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息盒子列表
 * 
 */

@ContentView(R.layout.activity_message_box2)
public class MessageBoxActivity2 extends TitleViewActivity
{

    @ViewInject(R.id.title_view)
    private TitleBarView titleBarView;

    @ViewInject(R.id.refresh_and_load_more)
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;

    @ViewInject(R.id.load_more_list)
    private LoadMoreListView mLoadMoreListView;

    private MessageAdapter adapter;

    private void initIntent()
    {
        if (getIntent() != null && getIntent().getExtras() != null) { if (getIntent().getExtras().containsKey("type")) { type = getIntent().getExtras().getByte("type"); } }
    }

    /**
     * 0:device message 设备消息
     */
    public static final int DEVICE_MESSAGE = 0;

    /**
     * 1:system_message 系统消息
     */
    public static final int SYSTEM_MESSAGE = 1;

    /**
     * 2:shop_message 商城消息
     */
    public static final int SHOP_MESSAGE = 2;

    /**
     * 3:service_message
     */
    public static final int SERVICE_MESSAGE = 3;

    private byte type;

    @Override
    public void init()
    {
        super.init();
        if (viewHandler == null)
        {
            viewHandler = new ViewHandler();
        }
        initIntent();
        initTitle();
        initListView();
        loadData(page);
        initListener();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    private void initListView()
    {
        mRefreshAndLoadMoreView.setLoadMoreListView(mLoadMoreListView);
        mLoadMoreListView.setRefreshAndLoadMoreView(mRefreshAndLoadMoreView);
        mRefreshAndLoadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {

            @Override
            public void onRefresh()
            {
                loadData((byte) 0);
            }
        });
        mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener()
        {

            @Override
            public void onLoadMore()
            {
                loadData((byte) (page + 1));
            }
        });
    }

    private void initTitle()
    {
        initTitleView();
        initLeftBackView(null);
        switch (type)
        {
        case DEVICE_MESSAGE:
            setCenterViewContent(getResources().getString(R.string.message_box_device_message));
            break;
        case SYSTEM_MESSAGE:
            setCenterViewContent(getResources().getString(R.string.message_box_system_message));
            break;
        case SHOP_MESSAGE:
            setCenterViewContent(getResources().getString(R.string.message_box_shop_message));
            break;
        case SERVICE_MESSAGE:
            setCenterViewContent(getResources().getString(R.string.message_box_service_message));
            break;
        default:
            setCenterViewContent(getResources().getString(R.string.message_box));
            break;
        }

        titleBarView.setRightViewContent(getResources().getString(R.string.message_set_readed_text));
        titleBarView.setRightViewOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showProgressDialog("", true);
                setMessageReaded("all", type, -1);
            }
        });
    }

    private byte page = 0;
    private List<MessageBoxData.Data> dataList = new ArrayList<MessageBoxData.Data>();
    private int pagesize = 10;
    private long starttime;

    private boolean isloading = false;

    private void loadData(final byte temppage)
    {
        if (isloading == false)
        {
            isloading = true;
            if (dataList.isEmpty() || temppage == 0)
            {
                starttime = System.currentTimeMillis();
            } else
            {
                starttime = dataList.get(dataList.size() - 1).getTime();
            }
            if (NetUtil.isNetworkAvailable(getApplicationContext()) == false)
            {
                setComplete();
                return;
            }
            Service.getInstance().searchMessageBoxList(starttime, // 起始时间
                    temppage, // 页码
                    type, // 消息类型.
                    new ServiceResultProcessor()
                    {
                        @Override
                        public void process(ServiceResult serviceResult)
                        {
                            synchronized (dataList)
                            {
                                SearchMessageBoxResult result = (SearchMessageBoxResult) serviceResult;
                                if (result == null || result.getCode() == null)
                                {
                                    setComplete();
                                    return;
                                }
                                if (result.getCode().equals("0") == false)
                                {
                                    setComplete();
                                    return;
                                }
                                final MessageBoxData data = result.getMessageBoxData();
                                if (temppage == 0)
                                {
                                }
                                if (data == null || data.getItem() == null)
                                {
                                    runOnUiThread(new Runnable()
                                    {

                                        @Override
                                        public void run()
                                        {
                                            mLoadMoreListView.setHaveMoreData(false);
                                        }
                                    });
                                    setComplete();
                                    return;
                                }
                                runOnUiThread(new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        if (data.getItem().size() == 0 || data.getItem().size() < pagesize)
                                            mLoadMoreListView.setHaveMoreData(false);
                                        else
                                            mLoadMoreListView.setHaveMoreData(true);
                                        if (data.getItem().size() > 0)
                                        {
                                            synchronized (dataList)
                                            {
                                                if (temppage == 0 && dataList != null)
                                                {
                                                    dataList.clear();
                                                }
                                                dataList.addAll(data.getItem());
                                            }
                                            page = temppage;
                                            if (adapter == null)
                                            {
                                                adapter = new MessageAdapter(MessageBoxActivity2.this, dataList);
                                                adapter.setActionOnClickListener(new MessageAdapter.ActionOnClickListener()
                                                {

                                                    @Override
                                                    public void onClickListener(boolean b)
                                                    {
                                                        if (b)
                                                        {
                                                            viewHandler.sendEmptyMessage(REFRESH_LIST);
                                                        } else
                                                        {
                                                            viewHandler.sendEmptyMessage(OPERATE_FAILED);
                                                        }

                                                    }

                                                });
                                                mLoadMoreListView.setAdapter(adapter);
                                            } else
                                            {
                                                adapter.setDataList(dataList);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                });
                                setComplete();
                            }

                        }
                    });
        }
    }

    private void setComplete()
    {
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                mRefreshAndLoadMoreView.setRefreshing(false);
                mLoadMoreListView.onLoadComplete();
                isloading = false;
            }
        });
    }

    private void initListener()
    {
        mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 去设为已读
                if (((MessageBoxData.Data) adapter.getItem(position)).getRead() == 0)
                {
                    setMessageReaded("" + ((MessageBoxData.Data) adapter.getItem(position)).getId(), type, position);
                }

                // 去详情页
                Intent intent = new Intent(MessageBoxActivity2.this, MessageDetailActivity.class);
                try
                {
                    Pattern pictureUrlPattern = Pattern.compile("(.*)<a>(.*)_(\\d)+(.jpg)</a>");
                    Matcher match = pictureUrlPattern.matcher(((MessageBoxData.Data) adapter.getItem(position)).getContent());
                    List<String> pictureUrlArray = new ArrayList<String>();
                    if (match.find())
                    {
                        intent.putExtra("content", match.group(1));
                    } else
                    {
                        intent.putExtra("content", ((MessageBoxData.Data) adapter.getItem(position)).getContent());
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });
    }

    private void setMessageReaded(final String msgId, byte type, final int position)
    {
        if (msgId == null || msgId.isEmpty() || type < 0 || type > 3) { return; }

        Service.getInstance().setMessageReaded(msgId, type, new ServiceResultProcessor()
        {
            @Override
            public void process(ServiceResult serviceResult)
            {
                dimissProgress();
                if (serviceResult instanceof SetMessageReadedResult)
                {
                    SetMessageReadedResult result = (SetMessageReadedResult) serviceResult;
                    if (result == null || result.getResult() != 0) { return; }
                    if (msgId.equals("all"))
                    {
                        if (dataList == null || dataList.size() <= 0) { return; }
                        synchronized (dataList)
                        {

                            for (MessageBoxData.Data data : dataList)
                            {
                                data.setRead((byte) 1);
                            }
                        }
                        runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                if (adapter != null)
                                {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } else
                    {
                        if (position > -1 && position < adapter.getCount())
                        {
                            ((MessageBoxData.Data) adapter.getItem(position)).setRead((byte) 1);
                        }
                    }
                }
            }
        });
    }

    private final int REFRESH_LIST = 1001;
    private final int OPERATE_FAILED = 1002;

    private ViewHandler viewHandler;

    class ViewHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case REFRESH_LIST:
                ToastUtils.showToast(getResources().getString(R.string.rail_operation_success));
                if (mLoadMoreListView != null)
                {
                    mLoadMoreListView.invalidateViews();
                }
                break;
            case OPERATE_FAILED:
                ToastUtils.showToast(getResources().getString(R.string.rail_operation_failed));
                break;
            }
        }

    }

}
