package com.rendalin.lingtong.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.data.UnreadMessageData;
import com.torneto.service.service.result.SearchUnreadResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 消息盒子类型
 * 
 */
@ContentView(R.layout.activity_message_category)
public class MessageCategoryActivity extends TitleViewActivity
{

	@ViewInject(R.id.system_message_unread)
	private TextView system_message_unread;

	@ViewInject(R.id.device_message_unread)
	private TextView device_message_unread;

	@ViewInject(R.id.shop_message_unread)
	private TextView shop_message_unread;

	@ViewInject(R.id.service_message_unread)
	private TextView service_message_unread;

	@ViewInject(R.id.message_box_device_content)
	private TextView message_box_device_content;

	@ViewInject(R.id.message_box_system_content)
	private TextView message_box_system_content;

	@ViewInject(R.id.message_box_shop_content)
	private TextView message_box_shop_content;

	@ViewInject(R.id.message_box_service_content)
	private TextView message_box_service_content;

	private static final String TAG = "MessageCategoryActivity";

	@Override
	public void init()
	{
		super.init();
		initTitle();
	}

	private void initTitle()
	{
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(R.string.message_box));
	}

	@OnClick(
	{ R.id.device_message, R.id.system_message, R.id.shop_message, R.id.service_message })
	private void onClick(View view)
	{
		switch (view.getId())
		{

		case R.id.device_message:
			startActivity(new Intent(MessageCategoryActivity.this, MessageBoxActivity2.class).putExtra("type", 0).putExtra("type", (byte) MessageBoxActivity2.DEVICE_MESSAGE));
			break;
		case R.id.system_message:
			startActivity(new Intent(MessageCategoryActivity.this, MessageBoxActivity2.class).putExtra("type", 1).putExtra("type", (byte) MessageBoxActivity2.SYSTEM_MESSAGE));
			break;
		case R.id.shop_message:
			startActivity(new Intent(MessageCategoryActivity.this, MessageBoxActivity2.class).putExtra("type", 2).putExtra("type", (byte) MessageBoxActivity2.SHOP_MESSAGE));
			break;
		case R.id.service_message:
			startActivity(new Intent(MessageCategoryActivity.this, MessageBoxActivity2.class).putExtra("type", 3).putExtra("type", (byte) MessageBoxActivity2.SERVICE_MESSAGE));
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		initUnreadMessage();
	}

	private void initUnreadMessage()
	{
		Service.getInstance().searchUnreadMessage(new ServiceResultProcessor()
		{

			@Override
			public void process(ServiceResult serviceResult)
			{
				final SearchUnreadResult result = (SearchUnreadResult) serviceResult;

				if (result != null && result.getCode() != null && result.getCode().equals("0") && result.getUnreadMessageData() != null && result.getUnreadMessageData().getItem() != null && result.getUnreadMessageData().getItem().size() > 0)
				{
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							for (UnreadMessageData.Data data : result.getUnreadMessageData().getItem())
							{
								if (data.getTitle() != null)
								{
									if (data.getTitle().trim().equals(getResources().getString(R.string.message_box_device_message)))
									{
										setTextView(data.getAccout(), device_message_unread, data.getLast_message(), message_box_device_content);
									} else if (data.getTitle().trim().equals(getResources().getString(R.string.message_box_system_message)))
									{
										setTextView(data.getAccout(), system_message_unread, data.getLast_message(), message_box_system_content);
									} else if (data.getTitle().trim().equals(getResources().getString(R.string.message_box_shop_message)))
									{
										setTextView(data.getAccout(), shop_message_unread, data.getLast_message(), message_box_shop_content);
									} else if (data.getTitle().trim().equals(getResources().getString(R.string.message_box_service_message)))
									{
										setTextView(data.getAccout(), service_message_unread, data.getLast_message(), message_box_service_content);
									}
								}
							}
						}
					});
				}
			}
		});
	}

	private void setTextView(String count, TextView countTextView, String message, TextView messageTextView)
	{
		if (count != null)
		{
			int count_int = 0;
			try
			{
				count_int = Integer.parseInt(count);
			} 
			catch (Exception e)
			{
			}

			if (count_int > 0)
			{
				if (count_int > 99)
					countTextView.setText("99+");
				else
					countTextView.setText(count);
				countTextView.setVisibility(View.VISIBLE);
			} 
			else
			{
				countTextView.setVisibility(View.GONE);
			}
		}
		if (message != null)
		{
			messageTextView.setText(message);
		}
	}
}
