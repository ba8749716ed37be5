/*
 * Binds each message in the list to a row showing time, title, read marker, text and a strip of
 * thumbnails taken from an `<a>` tag in the content. When the message's action is a Map and the
 * message is less than a day old, it also shows a grid of action buttons. Tapping a thumbnail
 * opens PhotoGalleryActivity with every image of that message. Tapping an action button sends the
 * entry's key and the message id through Service. The outcome goes to the ActionOnClickListener,
 * and a success also clears that message's action. getView resets the shared `index` field before
 * calling addBtn, which reads and advances it to place each button in the grid.
 */
package com.rendalin.lingtong.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.data.MessageBoxData;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.service.termdata.ExpandSnapData;
import com.torneto.service.service.termdata.SnapData;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.BaseActivity;
import com.rendalin.lingtong.ui.activity.PhotoGalleryActivity;
import com.rendalin.lingtong.ui.view.HorizontalListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageAdapter extends BaseAdapter {
    private static final String TAG = "MessageAdapter";
    private Activity activity;
    private List<MessageBoxData.Data> dataList;
    /**
     * Pattern for the row's time label; getView feeds it milliseconds built from the data's
     * seconds value.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    /**
     * Count of buttons added for the row now being bound. It is shared by all rows, so it is only
     * meaningful within one getView call, which zeroes it before any addBtn.
     */
    int index = 0;
    int padding = 0;
    TextView button;
    GridLayout.Spec rowSpec, columnSpec;
    /**
     * Cut-off in epoch seconds, 24 hours before the adapter was built. It is computed once and
     * does not move while the adapter lives, so a message's age is judged against construction
     * time, not against the moment its row is drawn.
     */
    private long lastDay;
    private ActionOnClickListener actionOnClickListener;

    public MessageAdapter(Activity activity, List<MessageBoxData.Data> dataList) {
		this.activity = activity;
		this.dataList = dataList;
        lastDay = (System.currentTimeMillis() - 24 * 60 * 60 * 1000) / 1000;
	}
	
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setDataList(List<MessageBoxData.Data> data) {
		dataList = data;
	}
	
	/**
	 * A null list is shown as zero rows, so getView and getItem are not called for it.
	 */
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * Every row reports id 0, so callers cannot tell rows apart by id.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Reuses the recycled row's holder when one is given and rebinds every view. Views that a
	 * branch below does not touch keep whatever the previous row set on them.
	 */
	public View getView(final int position, View view, ViewGroup parent) {

		MessageHolder holder;
		if (view == null) {
			holder = new MessageHolder();
			view = LayoutInflater.from(activity).inflate(
					R.layout.item_messagebox, null);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.layout = (GridLayout) view.findViewById(R.id.layout);
            holder.read_mark=view.findViewById(R.id.read_mark);
            holder.msgThumbnail=(HorizontalListView)view.findViewById(R.id.message_thumbnail);
            holder.state_invalid_text=(TextView)view.findViewById(R.id.state_invalid_text);
			view.setTag(holder);
		} else {
			holder = (MessageHolder) view.getTag();
		}
		holder.time
				.setText(format.format(Long.parseLong(dataList.get(position).getTime() + "000")));
		holder.title.setText(dataList.get(position).getTitle());
        // Restarts button placement at the first grid cell for this row.
        index=0;
         // Message read flag.
        if (dataList.get(position).getRead()==0){
            holder.read_mark.setVisibility(View.VISIBLE);
        }else if(1==dataList.get(position).getRead()){
            holder.read_mark.setVisibility(View.INVISIBLE);
        }
        /**多张图片设置展示逻辑**/
        try{
            // Group 1 is the text before <a>. Group 2 is the path up to the last underscore, group
            // 3 the digits, and group 4 ".jpg". For example, "Hi<a>/p/a_3.jpg</a>" shows "Hi"
            // and builds /p/a_1.jpg, /p/a_2.jpg and /p/a_3.jpg.
            String regex = "(.*)<a>(.*)_(\\d+)(.jpg)</a>";
            Pattern p=Pattern.compile(regex);
            Matcher m=p.matcher(dataList.get(position).getContent());
            // A fresh list for each bind, captured by this row's click listener so each row opens
            // its own images.
            final List<String> thumbnails = new ArrayList<>();
            if(thumbnails!=null){
                thumbnails.clear();
            }
            // With no `<a>` tag, the whole content is shown as text and the strip is hidden.
            if(m.find()) {
                holder.content.setText(m.group(1));
                final String gruop=m.group(3);  //图片的数量
                int num=Integer.parseInt(gruop);
                // Builds one URL per number from 1 to the count; a count of 0 adds nothing, and
                // the strip is then hidden below.
                for(int fs=1;fs<num+1;fs++){
                    String imgurl=m.group(2)+"_"+fs+m.group(4);
                    thumbnails.add(imgurl);
                }
                if(thumbnails!=null && !thumbnails.isEmpty()){
                    holder.msgThumbnail.setVisibility(View.VISIBLE);
                    MessageBoxThumbnailAdapter messageBoxThumbnailAdapter = new MessageBoxThumbnailAdapter(activity, thumbnails);
                    holder.msgThumbnail.setAdapter(messageBoxThumbnailAdapter);
                    holder.msgThumbnail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            final List<String> filePath = new ArrayList<>();
                            final List<ExpandSnapData> imagelist=new ArrayList<>() ;
                            for(String name : thumbnails){
                                SnapData snapData=new SnapData();
                                snapData.setFilePath(name);
                                ExpandSnapData expandSnapData=new ExpandSnapData();
                                expandSnapData.setSnapData(snapData);
                                imagelist.add(expandSnapData);
                            }
                            Intent intent=new Intent(activity, PhotoGalleryActivity.class);
                            intent.putExtra("postion",(int)id);
                            intent.putExtra("isShowOperation",false);
                            intent.putExtra("imagelist", (Serializable) imagelist);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    });
                }else{
                    holder.msgThumbnail.setVisibility(View.GONE);
                }

            }else{
                holder.msgThumbnail.setVisibility(View.GONE);
                holder.content.setText(dataList.get(position).getContent());
            }
        }catch (Exception e){
            e.printStackTrace();}
        // A List action shows neither buttons nor the expired note, and neither does a null
        // action. A Map action shows buttons or the expired note, and any other type leaves both
        // views as recycled.
        if (dataList.get(position).getAction() != null) {
            if (dataList.get(position).getAction() instanceof List) {
                holder.layout.setVisibility(View.GONE);
                holder.state_invalid_text.setVisibility(View.GONE);
            } else if (dataList.get(position).getAction() instanceof Map) {
                // Both sides are in seconds: a message older than the cut-off shows the expired
                // note instead of buttons.
                if (dataList.get(position).getTime() < lastDay){/*消息时间超过24小时*/
                    holder.layout.setVisibility(View.GONE);
                    holder.state_invalid_text.setVisibility(View.VISIBLE);
                }else {
                    holder.layout.setVisibility(View.VISIBLE);
                    holder.state_invalid_text.setVisibility(View.GONE);
                    // Drops buttons left by the row this view was recycled from before adding this
                    // message's buttons.
                    holder.layout.removeAllViews();
                    try {
                        final Map map = (Map) dataList.get(position).getAction();
                        Iterator iter = map.keySet().iterator();
                        // One button per map entry, in the map's own iteration order. A null value
                        // throws inside the try, so the remaining entries get no button and the
                        // error is ignored.
                        while (iter.hasNext()) {
                            Object key = iter.next();
                            Object val = map.get(key);
                            addBtn(holder.layout, key.toString(), val.toString(), dataList.get(position).getId() + "", position);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }else {/*没有action属性，则不显示*/
            holder.layout.setVisibility(View.GONE);
            holder.state_invalid_text.setVisibility(View.GONE);
        }

		return view;
	}

	/**
	 * Returns without adding anything if the key, label or id is null. The click sends the key and
	 * id through Service. Result code 0 triggers afterSucceedBind, clears this message's action
	 * and reports true; any other result reports false. setActionOnClickListener must be called
	 * before any button is clicked, since the callback is used without a null check.
	 */
	private void addBtn(GridLayout layout, final String handle, String handleText, final String id, final int position) {
		if (handle == null) {
			return;
		}
		if (handleText == null) {
			return;
		}
		if (id == null) {
			return;
		}
		button = new TextView(activity);
		button.setText(handleText);
		button.setMaxLines(1);
		button.setLines(1);
		button.setSingleLine(true);
		button.setEllipsize(TextUtils.TruncateAt.END);
        button.setTextColor(activity.getResources().getColor(R.color.white));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        button.setGravity(Gravity.CENTER);
        padding=(int) ((BaseActivity) activity).dp2px(3);
        button.setPadding(padding,padding,padding,padding);
		button.setBackgroundResource(R.drawable.shape_message_action_bg);
		button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				Service.getInstance().shareMessageOperate(handle, id,
						new ServiceResultProcessor() {

							@Override
							public void process(ServiceResult serviceResult) {

								if (serviceResult instanceof GeneralRailHttpResult) {
									GeneralRailHttpResult result = (GeneralRailHttpResult) serviceResult;
									if (result != null
											&& result.getResultCode() == 0) {
										Service.getInstance().afterSucceedBind(
                                                "",
                                                (byte) 0);
                                        // Only the data changes here; the buttons stay until the
                                        // row is bound again, and then the null action hides them.
                                        dataList.get(position).setAction(null);
                                        actionOnClickListener.onClickListener(true);
                                        return;
                                    }
                                }
                                actionOnClickListener.onClickListener(false);
                            }

						});
			}
		});
		// Three buttons per grid row; the first row fills columns 0, 1 and 2 left to right. Later
		// rows run right to left: index 3 goes to row 1, column 2, index 4 to column 1 and index 5
		// to column 0.
		rowSpec = GridLayout.spec(index / 3);
		if (index > 2) {
			columnSpec = GridLayout.spec(2 - index % 3);
		} else {
			columnSpec = GridLayout.spec(index % 3);
		}
		GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec,
				columnSpec);
		params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        // Fixed 40 dp width; the activity passed in must be a BaseActivity or this cast fails.
        params.width= (int) ((BaseActivity) activity).dp2px(40);
		layout.addView(button, params);
		index++;
	}

    /**
     * Caches the row's child views on the row's tag so a recycled row skips findViewById.
     */
    class MessageHolder {
		private TextView time;
        private TextView content;
		private TextView title;
        private GridLayout layout;
        private View read_mark;
        private HorizontalListView msgThumbnail;
        private TextView state_invalid_text;
	}

    public void setActionOnClickListener(ActionOnClickListener actionOnClickListener) {
        this.actionOnClickListener = actionOnClickListener;
    }
    /**
     * Receives the outcome of an action button's server call: true only for a
     * GeneralRailHttpResult with code 0.
     */
    public interface ActionOnClickListener {
        void onClickListener(boolean isSucceed);
    }
}
