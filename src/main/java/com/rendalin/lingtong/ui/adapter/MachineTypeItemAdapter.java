/*
 * Lists machine types grouped by the pinyin first letter of each type, taken from
 * DigitUtil.getPinYinFirst, and shows a letter header above the first row of each run of equal
 * letters. setData rebuilds a map from each letter to its first position and an array of header
 * letters indexed by position, for use by an index view. setDefSelect marks rows whose type equals
 * a given string as selected. The grouping follows list order, so each letter forms a single block
 * only when the list is sorted by these letters.
 */
package com.rendalin.lingtong.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.entity.GetMachineTypeModel;
import com.rendalin.lingtong.ui.util.DigitUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MachineTypeItemAdapter extends BaseAdapter {
	private Context context;
	private List<GetMachineTypeModel> dataList;
	/**
	 * Filled only by setData; it stays empty until then.
	 */
	private Map<String, Integer> alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Null until setData runs; entries at positions without a header stay null.
	 */
	private String[] characters; //存放存在的汉语拼音首字母
	/**
	 * An empty string selects no row, since getView checks isEmpty before comparing.
	 */
	private String defItem = "";


	public MachineTypeItemAdapter(Context context,   List<GetMachineTypeModel> dataList) {
		super();
		this.context = context;
		this.dataList = dataList;
		//实例化汉语拼音首字母出现的位置
		alphaIndexer = new HashMap<String, Integer>();

	}
	/**
	 * Returns the live map, which the next setData clears and refills.
	 */
	public Map<String, Integer> getCityMap() {
		return this.alphaIndexer;
	}

	public void setDefSelect(String selected) {
		defItem = selected;	
		notifyDataSetChanged();
	}

	/**
	 * Letters A, A, B, C, C give alphaIndexer {A:0, B:2, C:3} and characters [A, null, B, C,
	 * null]; if a letter starts a second run later, as in A, B, A, its entry is overwritten with
	 * the later position, A:2.
	 */
	public void setData(List<GetMachineTypeModel> modellist) { 
		dataList = modellist;
		characters = new String[dataList.size()]; 
		alphaIndexer.clear(); 
		for (int i = 0; i < dataList.size(); i++) { 
			//当前汉语拼音首字母 
			String currentStr = DigitUtil.getPinYinFirst(dataList.get(i).getType());
			// 上一个汉语拼音首字母，如果不存在为" " 
			String previewStr = (i - 1) >= 0 ? DigitUtil.getPinYinFirst(dataList.get(i-1).getType()) : " "; 
			// Position 0 is compared with a single space, so it gets an entry unless
			// getPinYinFirst itself returns a space.
			if (!previewStr.equals(currentStr) ) { 
				String name = DigitUtil.getPinYinFirst(dataList.get(i).getType()); 
				alphaIndexer.put(name, i);
				characters[i] = name;
			} 
		}
		notifyDataSetChanged(); 
	}

	public String[] getCharacters() {
		return characters;
	}
	public void setCharacters(String[] characters) {
		this.characters = characters;
	}

	@Override
	public int getCount() {		
		return dataList == null?0:dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_machine_type, null);
			viewHolder = new ViewHolder();
			viewHolder.type = (TextView) convertView.findViewById(  R.id.textview_type);
			viewHolder.alpha = (TextView)convertView.findViewById(R.id.item_city_alpha);			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}


		// A null type is shown as empty text.
		viewHolder.type.setText(dataList.get(position).getType()!=null?dataList.get(position).getType():"");



		// The same comparison as in setData is repeated per row, so headers appear exactly where
		// characters has entries.
		String currentStr = DigitUtil.getPinYinFirst(dataList.get(position).getType());
		String previewStr = (position - 1) >= 0 ? DigitUtil.getPinYinFirst(dataList.get(position-1).getType()) : " ";
		if (!previewStr.equals(currentStr)) { 
			viewHolder.alpha.setVisibility(View.VISIBLE); 
			viewHolder.alpha.setText(currentStr);
		} else { 
			viewHolder.alpha.setVisibility(View.GONE); 
		}

		    
		// The selected state is set or cleared on every bind because a recycled row keeps its
		// earlier state; matching is exact string equality on the type.
		if(!TextUtils.isEmpty(defItem) && defItem.equals(dataList.get(position).getType()))
			viewHolder.type.setSelected(true);
		else
			viewHolder.type.setSelected(false);

		return convertView;
	}



	class ViewHolder{
		private TextView type;
		private TextView alpha;
	}
}
