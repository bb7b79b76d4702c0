/*
 * Supplies item views for an adapter-backed list of AcppClient's received apps. It reports the app
 * list ten times over, so the user can scroll a long way in either direction before reaching an
 * end. Each position is mapped back to a real app by taking it modulo the list size. Each item
 * view shows the app's cached icon with its name, category, price, grade, size and description.
 */
package com.weldano.acpp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.TWifiZone.R;

import java.io.FileInputStream;
import java.util.Vector;

class CoverFlowAdapter extends BaseAdapter {
	/**
	 * How many copies of the app list getCount reports; with 4 apps the adapter has 40 positions.
	 */
	private final static int numOfSpare = 10;
	Vector<AppInfo> appList = new Vector<AppInfo>();

	private Context mContext;
	private FileInputStream fis;

	int mGalleryItemBackground;

	public CoverFlowAdapter(Context context) {
		mContext = context;
		appList = AcppClient.instance().getReceivedAppList();
	}
	
	public boolean add(AppInfo a) {
		return appList.add(a);
	}

	/**
	 * Returns a position in the middle copy, so there is room to scroll both ways. Example: with 4
	 * apps and current 1, 4*10/2+1 = 21, which getRealPosition maps back to 1.
	 */
	public int getInitPosition(int current) {
		return appList.size() * numOfSpare / 2 + current;
	}
	
	public int getRealPosition(int current) {
		int n = appList.size();
		if (n == 0)
			return 0;
		return current % n;
	}
	
	@Override
	public int getCount() {
		return appList.size() * numOfSpare;
	}

	@Override
	public AppInfo getItem(int position) {
		// Unlike getItemId, this has no guard for an empty list; getCount reports zero positions
		// in that case.
		return appList.get(position % appList.size());
	}
	
	@Override
	public long getItemId(int position) {
		int n = appList.size();
		if (n == 0)
			return 0;
		return position % n;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reduced to the real index first; getItem reduces it again, which gives the same result.
		position = position % appList.size();
		
		if (convertView == null) {
			convertView = ViewBuilder.build(mContext, AppResources.layout.cover_flow_item);
		}

		AppInfo curInfo = getItem(position);

		ImageView vImage = (ImageView) convertView.findViewById(R.id.iconImage);
		// A recycled view shows no icon rather than the previous app's.
		vImage.setImageDrawable(null);

		if (curInfo.iconFilename != null) {
			Drawable d = DrawableCacheManager.instance().getFromFile(curInfo.iconFilename);
			if( d != null )
				vImage.setImageDrawable(d);
		}

		TextView vName = (TextView) convertView.findViewById(R.id.itemName);
		vName.setText(curInfo.name);

		TextView vCategory = (TextView) convertView.findViewById(R.id.itemCategory);
		vCategory.setText(curInfo.category);

		TextView vPrice = (TextView) convertView.findViewById(R.id.coverflow_itemprice);
		vPrice.setText(String.valueOf(curInfo.price));

		TextView vUserGrade = (TextView) convertView.findViewById(R.id.coverflow_itemGrade);
		vUserGrade.setText(String.valueOf(curInfo.userGrade));

		TextView vCapacity = (TextView) convertView.findViewById(R.id.coverflow_itemSize);
		vCapacity.setText(String.valueOf(curInfo.getCapacityStr()));

		TextView vDescription = (TextView) convertView.findViewById(R.id.itemDescription);
		vDescription.setText(curInfo.description);

		return convertView;
	}

	/**
	 * Halves the scale for each step away from the centre: offsets 0, 1 and 2 give 1, 0.5 and
	 * 0.25.
	 */
	public float getScale(boolean focused, int offset) {
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}

}
