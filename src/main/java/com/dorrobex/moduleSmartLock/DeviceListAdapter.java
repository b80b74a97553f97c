/*
 * ArrayAdapter that shows each DeviceItem's name and MAC in two TextViews of a row layout; the
 * caller supplies the layout resource and both view IDs. getView builds or reuses rows. set
 * replaces an entry and notifies the attached list view to redraw.
 */
package com.dorrobex.moduleSmartLock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DeviceListAdapter extends ArrayAdapter<DeviceItem>
{
	private int resource;
	private List<DeviceItem>	items;
	private int resDevName;
	private int resDevMac;
	
	/**
	 * resDevName and resDevMac must be IDs of TextViews inside the resource layout; otherwise
	 * findViewById returns null in getView.
	 */
	public DeviceListAdapter(Context context, int resource, List<DeviceItem> item, int resDevName, int resDevMac)
	{
		super(context, resource, item);
		
		this.resource = resource;
		this.items = item;
		this.resDevName = resDevName;
		this.resDevMac = resDevMac;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout devView;
		
		// 取得目前列的 DeviceItem
		DeviceItem item = getItem(position);
		
	    if (convertView == null)
	    {
	        // 建立一個新的 View 交由系統繪製
	        devView = new LinearLayout(getContext());
	        
	        // 設定為內嵌輸入元件 View
	        LayoutInflater vi;
		    vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    // The layout is inflated into the new LinearLayout with attach set to true, so each
		    // row is a wrapper around the layout. Reused views come back as that wrapper, which is
		    // why convertView can be cast to LinearLayout.
		    vi.inflate(resource, devView, true);
	    }
	    else
	    {
	        // 使用參數傳入的已經存在的 View
	        devView = (LinearLayout)convertView;
	    }

	    // Both TextViews are looked up and set on every call, whether the row is new or reused, so
	    // a reused row never keeps the previous device's text.
	    TextView tvName, tvPrice;
        //按位置取出控件
	    tvName = (TextView)devView.findViewById(this.resDevName);
	    tvName.setText(item.getName());
	    tvPrice = (TextView)devView.findViewById(this.resDevMac);
	    tvPrice.setText(item.getMac());
	    
	    return devView;
	}
	public void set(int nIndex, DeviceItem item)
	{
		// Out-of-range indexes are ignored silently: nothing is replaced and no change is
		// signalled.
		if (nIndex >=0 && nIndex < items.size())
		{
    		items.set(nIndex, item);
			notifyDataSetChanged();
		}
	}
	public DeviceItem get(int index)
	{
		// Unlike set, this checks no bounds, so an index outside the list throws
		// IndexOutOfBoundsException.
		return items.get(index);
	}
}
