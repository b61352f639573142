/*
 * Feeds a sectioned list of FTP entries: each string in strHeader names one section and is also
 * the key into hashMap, whose FTPListBean list supplies that section's rows. numberOfRows and
 * getRowItem both resolve section to header to list, so the header array's order fixes the section
 * order while the map only holds the data. Row and header views are reused through holder objects
 * stored as view tags, and each row's icon follows its bean's status.
 */
package com.belremex.FTP;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belremex.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FTPHeaderListAdapter extends SectionAdapter
{ 
	private Context mcontext;
	private int[] strListArrStatus;
	private String[] strHeader;
	private LayoutInflater inflater;
	HashMap<String, ArrayList<FTPListBean>> hashMap ;
	
	/**
	 * Keeps the caller's header array and map as given; every header must be a key in the map,
	 * otherwise hashMap.get returns null and numberOfRows and getRowItem throw.
	 */
	public FTPHeaderListAdapter(Context context, String[] strFileDateHeader,HashMap<String, ArrayList<FTPListBean>> items)
	{
		mcontext = context;
		this.strHeader = strFileDateHeader;
		hashMap = items;
		inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}

	@Override
	public int numberOfSections() 
	{
		return strHeader.length;
	}

	@Override
	public int numberOfRows(int section) 
	{
		  String str_key = strHeader[section];
	      ArrayList<FTPListBean> arrFTPListBean = hashMap.get(str_key);
	      return arrFTPListBean.size(); 
	}

	@Override
	public boolean hasSectionHeaderView(int section) 
	{
		return true;
	}

	@Override
	public View getRowView(int section, int row, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// A reused view already carries its ViewHolder tag, so inflation and findViewById run only
		// when convertView is null.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listtextcenterftp, null);
			viewHolder.tv_View = (TextView) convertView.findViewById(R.id.textItem);
			viewHolder.tv_Image = (ImageView) convertView.findViewById(R.id.downloadStatus);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FTPListBean ftpListBean = (FTPListBean) getRowItem(section, row);
		viewHolder.tv_View.setText(ftpListBean.getfileName());
		// Status 1 shows the downloaded icon; any other value, including the 2 that FTPListAdapter
		// uses for directories, shows the download icon.
		if(ftpListBean.getfileStatus()==1)
		{
			viewHolder.tv_Image.setImageResource(R.drawable.success_download);
		}
		else
		{
				viewHolder.tv_Image.setImageResource(R.drawable.download);
		}		
		
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent)
	{
		Holder_header holderTextview_header;
		if (convertView == null)
		{
			holderTextview_header = new Holder_header();
			convertView = inflater.inflate(R.layout.ftpheaderlayout, parent, false);
			holderTextview_header.tv_headerTitle = (TextView) convertView.findViewById(R.id.textItem);
			convertView.setTag(holderTextview_header);
		}
		else
		{
			holderTextview_header = (Holder_header) convertView.getTag();
		}
		String sectionName = strHeader[section];
		holderTextview_header.tv_headerTitle.setText(sectionName);
		return convertView;
	}

	
	@Override
	public int getSectionHeaderItemViewType(int section)
	{
		// Even sections report type 0 and odd ones type 1, so section 3 gives 1; results must stay
		// below the 2 returned by getSectionHeaderViewTypeCount.
		return section % 2;
	}

	@Override
	public int getSectionHeaderViewTypeCount() 
	{
		return 2;
	}

	@Override
	public Object getRowItem(int section, int row)
	{
		  String str_key = strHeader[section];
	      ArrayList<FTPListBean> arrFTPListBean = hashMap.get(str_key);
		return arrFTPListBean.get(row);
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}
	
	@Override
	public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) 
	{
		super.onRowItemClick(parent, view, section, row, id);
	}
	
	@Override
	public void onHeaderItemClick(AdapterView<?> parent, View view, int section, long id)
	{
		super.onHeaderItemClick(parent, view, section, id);
		
	}
	class Holder_header
	{
		TextView tv_headerTitle;
	}
	
	private class ViewHolder
	{
		private TextView tv_View;
		private ImageView tv_Image;
	}
}
