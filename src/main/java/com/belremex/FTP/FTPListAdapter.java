/*
 * Turns two parallel arrays into a flat list: strListArr gives each row's name, and
 * strListArrStatus at the same index picks its icon. getCount uses only the name array's length,
 * so the status array must be at least that long.
 */
package com.belremex.FTP;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belremex.R;

public class FTPListAdapter extends BaseAdapter
{
	private String[] strListArr;
	private int[] strListArrStatus;
	private Context context;
	private LayoutInflater inflater;
	public FTPListAdapter(Context context,String[] strListData,int[] strImageListData)
	{		this.context = context;
	this.strListArr=strListData;
	this.strListArrStatus=strImageListData;	
	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	@Override
	public int getCount()
	{

		return strListArr.length;
	}

	@Override
	public Object getItem(int pos)
	{

		return strListArr[pos];
	}

	@Override
	public long getItemId(int pos)
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.listtextcenterftp, null);
			holder = new ViewHolder();
			holder.tv_View = (TextView) convertView.findViewById(R.id.textItem);
			holder.tv_Image = (ImageView) convertView.findViewById(R.id.downloadStatus);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_View.setText(strListArr[position]);
		// Status 1 shows the downloaded icon and 2 the directory icon; any other value shows the
		// download icon.
		if(strListArrStatus[position]==1)
		{
			holder.tv_Image.setImageResource(R.drawable.success_download);
		}
		else if(strListArrStatus[position]==2)
		{
			holder.tv_Image.setImageResource(R.drawable.directory);
		}
		else
		{
			holder.tv_Image.setImageResource(R.drawable.download);
		}

		return convertView; 
	}

	static class ViewHolder
	{
		TextView tv_View;
		ImageView tv_Image;
	}
}
