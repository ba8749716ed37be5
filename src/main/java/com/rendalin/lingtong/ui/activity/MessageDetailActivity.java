package com.rendalin.lingtong.ui.activity;

import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 消息详情
 * 
 */

@ContentView(R.layout.activity_message_detail)
public class MessageDetailActivity extends TitleViewActivity
{

	@ViewInject(R.id.content)
	private TextView content;

	@Override
	public void init()
	{
		super.init();
		initTitleView();
		setCenterViewContent(getResources().getString(R.string.message_detail));
		initLeftBackView(null);

		if (getIntent() != null && getIntent().getExtras() != null)
		{
			if (getIntent().getExtras().containsKey("content") && getIntent().getExtras().get("content") != null)
			{
				content.setText(getIntent().getExtras().get("content").toString());
			}
			if (getIntent().getExtras().containsKey("title") && getIntent().getExtras().get("title") != null)
			{
				setCenterViewContent(getIntent().getExtras().get("title").toString());
			}
		}
	}
}
