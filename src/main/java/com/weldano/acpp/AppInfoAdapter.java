/*
 * Backs a list of AppInfo rows, optionally followed by one footer view with more and top buttons.
 * Rows live in a private Vector changed through add, remove and clear. The footer is created by
 * addBottomCtl or lazily by a listener setter or getView. getCount counts the footer only when at
 * least one row exists. Each row's download button carries its pid as a tag and shares one click
 * listener.
 */
package com.weldano.acpp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.TWifiZone.R;

import java.util.Vector;

class AppInfoAdapter extends BaseAdapter {
	private Vector<AppInfo> mItems = new Vector<AppInfo>();
	private View mBottomCtrl = null;
	public int listType;
	public int currentPage;
	public int pageSize;
	public int totalPage;
	private Context context;

	public AppInfoAdapter(Context context) {
		listType = 0;
		currentPage = 0;
		pageSize = 5;
		totalPage = 0;
		this.context = context;
	}
	
	/**
	 * Three rows plus a footer give 4; no rows give 0 even when a footer exists, so an empty list
	 * shows nothing.
	 */
	public int getCount() {
		int nRet = 0;
		nRet = mItems.size();
		if (nRet != 0) {
			if (mBottomCtrl != null) {
				nRet++;
			}
		}
		return nRet;
	}

    /**
     * A position equal to the row count is the footer slot.
     */
    public Object getItem(int nPosition) {
    	if (mItems.size() == nPosition) {
    		return mBottomCtrl;
    	} 
    	return mItems.get(nPosition);
    }

    public long getItemId(int nPosition) {
    	return nPosition;
    }

    public View getView(int nPosition, View convertView, ViewGroup parent) {
    	View v;
    	if (nPosition == mItems.size()) {
    		v = getBottomCtrl();
    	} else {
            AppInfo i = mItems.get(nPosition);
            // A recycled view without an iconImage child is not a row layout, so a fresh row is
            // built instead of filling it.
            if (convertView != null) {
            	ImageView icon = (ImageView)convertView.findViewById(R.id.iconImage);
            	if (icon == null) {
                	convertView = null;
            	}
            }
            if (convertView == null) {
            	convertView = ViewBuilder.build(context, AppResources.layout.list_item);
            }
            ImageView icon = (ImageView)convertView.findViewById(R.id.iconImage);
            
            if (i.iconFilename != null) {
            	Drawable d = DrawableCacheManager.instance().getFromFile(i.iconFilename);
            	if (d != null) {
            		icon.setImageDrawable(d);
            	}
            }
            TextView tv1 = (TextView)convertView.findViewById(R.id.itemName);
            // Numbering is 1-based: position 0 shows "1. name".
            tv1.setText(String.format("%d. %s", nPosition+1, i.name));
            TextView tv2 = (TextView)convertView.findViewById(R.id.itemDescription);
            tv2.setText(i.description);
            
            Button b = (Button)convertView.findViewById(R.id.listItem_download);
            // The pid tag tells the shared listener which app was clicked, for example through
            // getAppInfoByPid.
            b.setTag(i.pid);
            b.setOnClickListener(deligater);
            v = convertView;
    	}
    	return v;
    }
     
    View.OnClickListener deligater = null;
    public void setDownloadOnClickListener(View.OnClickListener listener) {
    	deligater = listener;
    }
    
    private View getBottomCtrl() {
    	if (mBottomCtrl == null)
    		mBottomCtrl = ViewBuilder.build(context, AppResources.layout.list_bottom_ctl);
    	return mBottomCtrl;
    }

    /**
     * Linear scan that returns the first row whose pid equals the argument, skipping rows with a
     * null pid; returns null if none match.
     */
    public AppInfo getAppInfoByPid(String pid) {
    	AppInfo ret = null;
    	for (AppInfo i : mItems) {
    		if (i.pid != null) {
    			if (i.pid.equals(pid)) {
    				ret = i;
    				break;
    			}
    		}
    	}
    	return ret;
    }
    
    /**
     * None of the list mutators call notifyDataSetChanged, so the caller must do that for the view
     * to refresh.
     */
    public void clear() {
    	mItems.clear();
    }

    public boolean add(AppInfo i) {
    	return mItems.add(i);
    }

    /**
     * Removal is by object: Vector drops the first occurrence of that AppInfo, which is an earlier
     * index if the same object was added twice.
     */
    public void remove(int position) {
    	AppInfo i = mItems.get(position);
    	mItems.remove(i);
    }

    /**
     * Replaces any existing footer with a new view, so listeners set on the old footer do not
     * carry over; call this before the listener setters.
     */
    public boolean addBottomCtl() {
    	mBottomCtrl = ViewBuilder.build(context, AppResources.layout.list_bottom_ctl);
    	return true;
    }

    public void setMoreBtnOnClickListener(View.OnClickListener listener) {
    	View v = getBottomCtrl();
    	Button b = (Button) v.findViewById(R.id.moreListItems);
    	if (b != null) {
    		b.setOnClickListener(listener);
    	}
    }
    
    public void setTopBtnOnClickListener(View.OnClickListener listener) {
    	View v = getBottomCtrl();
    	Button b = (Button) v.findViewById(R.id.listTop);
    	if (b != null) {
    		b.setOnClickListener(listener);
    	}
    }
    
}
