/*
 * Shows two lists of places in one Activity: saved favorites read from FavoriteDatabase, and the
 * auto-alert history read from AutoSearchHistory. Two tab headers switch which list is visible,
 * and selectedTab records which one is shown. Both lists use ListAdapter, which wraps each POIData
 * in a ListItemData and draws rows with a hidden delete icon. The title Delete button turns on the
 * per-item delete flag in the visible list's adapter, which shows the icons. Tapping an icon
 * removes that row and its stored record, and Done turns the flag off again. Tapping a row opens
 * the place's detail screen, and the menu bar starts other screens and finishes this one.
 */
package com.evnevo.TWifiZone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldano.acpp.AcppClient;

import java.util.Vector;

public class Scr_FavoriteList extends Activity {
	/**
	 * Replaced by a new adapter on every onCreate; the row delete listener reads this field when
	 * clicked rather than holding its own reference.
	 */
	private static ListAdapter mMainListAdapter;
	private ListView mMainList;
	
	ListView lvAutoSearchHistory;
	private static ListAdapter laAutoSearchHistory;
	
	ImageView btnDelete;
	ImageView btnDoneDelete;
	
	int selectedTab = 0; // 0:즐겨찾기,     1:자동알림

    boolean deleteMode = false;

    int back_btn_counter = 0;

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_favorite_list);

        back_btn_counter = 0;
        
        initMenubar();
        
        // The position comes from the tag that getView puts on each row's delete icon; the row is
        // removed first, then its POI id is deleted from FavoriteDatabase, then the list is
        // redrawn.
        mMainListAdapter = new ListAdapter(this, new OnClickListener() {
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                ListItemData d = mMainListAdapter.removeByPosition(position);
                mMainListAdapter.deleteFromDatabase(d.getId());
                mMainListAdapter.notifyDataSetChanged();
            }
        });
        // Empties the backing Vector so the list holds only what the database load adds next.
        mMainListAdapter.clear();
        
       
        mMainList = (ListView)findViewById(R.id.listview);
        mMainList.setAdapter(mMainListAdapter);
        mMainList.setOnItemClickListener(favoriteItemClick);
        
        // The return value is the number of cursor rows added, so zero means no favorites were
        // stored and a toast reports it.
        if(mMainListAdapter.initializeFromDatabase() <= 0) {
        	Toast.makeText(this, "즐겨찾기에 등록된 장소가 없습니다.", Toast.LENGTH_SHORT).show();
        }
        
        mMainListAdapter.sort();
        
        lvAutoSearchHistory = (ListView)findViewById(R.id.listview2);
        laAutoSearchHistory = new ListAdapter(this, new OnClickListener() {
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                // Removes the row from the history list, then deletes that item's MAC address
                // from the stored history.
                ListItemData d = laAutoSearchHistory.removeByPosition(position);
                laAutoSearchHistory.deleteFromHistory(d.getPOIData().getMacAddress());
                laAutoSearchHistory.notifyDataSetChanged();
            }
        });
        // The item count it returns is ignored, so an empty history shows no message here.
        laAutoSearchHistory.initHistory();
        lvAutoSearchHistory.setAdapter(laAutoSearchHistory);
        lvAutoSearchHistory.setOnItemClickListener(autosearchItemClick);
        
        initTabs();

        btnDelete = (ImageView)findViewById(R.id.delete_item_btn);
        // Returning false leaves the event unconsumed, so the click listener below still runs; the
        // image only swaps between pressed and normal on down and up.
        btnDelete.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					btnDelete.setImageResource(R.drawable.title_btn_delete_press);
				}
				
				if(event.getAction() == MotionEvent.ACTION_UP) {
					btnDelete.setImageResource(R.drawable.title_btn_delete_nor);
				}
				
				return false;
			}
		});
        btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Delete mode is switched on only in the adapter of the visible tab; if that list
				// is empty a toast is shown and the method returns before the buttons swap, so
				// deleteMode stays false.
				switch(selectedTab) {
				case 0:
				    if(mMainListAdapter.getCount() <= 0) {
			        	Toast.makeText(Scr_FavoriteList.this, "즐겨찾기 장소가 없습니다.", Toast.LENGTH_SHORT).show();
			        	return;
			        }
					mMainListAdapter.setDeleteMode(true);
					mMainListAdapter.notifyDataSetChanged();
					break;
				case 1:
					if(laAutoSearchHistory.getCount() <= 0) {
			        	Toast.makeText(Scr_FavoriteList.this, "자동알림에 기록된 장소가 없습니다.", Toast.LENGTH_SHORT).show();
			        	return;
			        }
					laAutoSearchHistory.setDeleteMode(true);
					laAutoSearchHistory.notifyDataSetChanged();
					break;
				}
				
				
				// Done replaces Delete in the title bar until delete mode ends.
				btnDoneDelete.setVisibility(View.VISIBLE);
				btnDelete.setVisibility(View.INVISIBLE);

                deleteMode = true;
			}
		});
        
        btnDoneDelete = (ImageView)findViewById(R.id.done_delete_btn);
        btnDoneDelete.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					btnDoneDelete.setImageResource(R.drawable.title_btn_complete_press);
				}
				
				if(event.getAction() == MotionEvent.ACTION_UP) {
					btnDoneDelete.setImageResource(R.drawable.title_btn_complete_nor);
				}
				
				return false;
			}
		});
        btnDoneDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the visible tab's adapter is reset; selectTab presses Done before it
				// changes selectedTab, so the list that entered delete mode is the one cleared.
				btnDoneDelete.setVisibility(View.INVISIBLE);
				btnDelete.setVisibility(View.VISIBLE);

                if(selectedTab == 0) {
				    mMainListAdapter.setDeleteMode(false);
                    mMainListAdapter.notifyDataSetChanged();
				}
				if(selectedTab == 1 ) {
					laAutoSearchHistory.setDeleteMode(false);
					laAutoSearchHistory.notifyDataSetChanged();
				}

                deleteMode = false;
			}
		});
	}
    
    OnItemClickListener favoriteItemClick = new OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListItemData i;

    		// Opens the detail screen for the tapped favorite's POI; rows without POI data are
    		// skipped by the null check.
    		if(position >= 0 || mMainListAdapter.getCount() > position) {
    			i = (ListItemData)mMainListAdapter.getItem(position);
    			if( i != null )
    			{
    				ZoneDetailScrExecuter.start(Scr_FavoriteList.this, i.getPOIData());
    			}
    		}
		}
	};
	
	OnItemClickListener autosearchItemClick = new OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListItemData i;

    		// Same as favoriteItemClick, but reads the tapped row from the history adapter.
    		if(position >= 0 || laAutoSearchHistory.getCount() > position) {
    			i = (ListItemData)laAutoSearchHistory.getItem(position);
    			if( i != null )
    			{
    				ZoneDetailScrExecuter.start(Scr_FavoriteList.this, i.getPOIData());
    			}
    		}
		}
	};
    
    /**
     * initMenubar fills slots 0, 1 and 3; slot 2 is not assigned in this class.
     */
    ImageView[] btnMenubarBtn = new ImageView[4];
	
	/**
	 * The tabs show the saved places or the alert history; delete mode acts on the shown list.
	 */
	private void initTabs() {
		findViewById(R.id.body1).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectTab(0);
			}
		});
		findViewById(R.id.body2).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectTab(1);
			}
		});
	}

	private void selectTab(int tab) {
		// Changing tab ends delete mode as Done does.
		if (deleteMode)
			btnDoneDelete.performClick();
		selectedTab = tab;
		mMainList.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
		lvAutoSearchHistory.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
		findViewById(R.id.body1).setBackgroundResource(tab == 0 ? R.drawable.comm_list_select : R.drawable.comm_list_bg);
		findViewById(R.id.body2).setBackgroundResource(tab == 1 ? R.drawable.comm_list_select : R.drawable.comm_list_bg);
	}

	/**
	 * Each handler starts the target screen and then calls finish(), so this screen does not stay
	 * under it on the back stack.
	 */
	private void initMenubar() {
		btnMenubarBtn[0] = (ImageView)findViewById(R.id.menu_button_1);
		btnMenubarBtn[0].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Scr_FavoriteList.this, Scr_MainMap.class);
				startActivity(intent);
				finish();
			}
		});
		btnMenubarBtn[1] = (ImageView)findViewById(R.id.menu_button_2);
		btnMenubarBtn[1].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Scr_FavoriteList.this, Scr_SurroundingList.class);
				startActivity(intent);
				finish();
			}
		});
		btnMenubarBtn[3] = (ImageView)findViewById(R.id.menu_button_4);
		btnMenubarBtn[3].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Scr_FavoriteList.this, Scr_Setting.class);
				startActivity(intent);
				finish();
			}
		});
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean receipt = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
            DlgUtil.showExitDialog(this);
			receipt = true;
			break;
		default:
			receipt = super.onKeyDown(keyCode, event);
			break;
		}
		return receipt;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        // Passes the inflated menu to the AcppClient singleton after the menu resources are added.
        AcppClient.instance().setMenuTrigger(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Exit calls finish() on this Activity only; ids not matched here fall through to the
        // superclass result.
        boolean handled = true;
        switch (item.getItemId()) {
            case (R.id.item_exit):
                finish();
                break;
            case (R.id.item_about):
                Intent about = new Intent(this, Scr_About.class);
                startActivity(about);
                break;
            default:
        	handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

 
	
	/////////////////////////////////////////////////////////////// inner class
	
	private class ListItemData
	{
		POIData poidata;
		private String tag;
		private String name;
		private String location;
		private boolean delete_mode = false;
		
		public ListItemData(POIData d)
		{
			poidata =  d;
			this.tag = d.getId();
			this.name = d.getName();
			this.location = d.getLong_address();
		}
		/**
		 * poidata is left null by this constructor, unlike the POIData one.
		 */
		public ListItemData(String tag, String name, String location) {

			this.tag = tag;
			this.name = name;
			this.location = location;
		}
		
		
		public String getTag() {
			return tag;
		}
		
		public String getName() {
			return name;
		}
		
		public String getLocation() {
			return location;
		}
		public String getId() {
			return poidata.getId();
		}
		public void setDeleteMode(boolean m) {
			delete_mode = m;
		}
		public boolean getDeleteMode() {
			return delete_mode;
		}
		public POIData getPOIData() {
			return poidata;
		}
	}
	
	/**
	 * Backs a ListView with a Vector of ListItemData. add inserts at index 0, so items appear in
	 * reverse load order: cursor rows A, B, C are shown as C, B, A.
	 */
	private class ListAdapter extends 	BaseAdapter
	{
		private Vector<ListItemData> mItems = new Vector<ListItemData>();		
		private LayoutInflater mInflater;
		private View.OnClickListener clickListener;
		
		public ListAdapter(Context c, View.OnClickListener listener)
		{
			mInflater = LayoutInflater.from(c);
			clickListener = listener;
		}
		/**
		 * initSingleton runs before instance() so the database helper exists; every cursor row
		 * becomes a POIData via restoreFromCursor, and the cursor is closed on both the empty and
		 * non-empty paths.
		 */
		public int initializeFromDatabase()
		{
			int count = 0;
			FavoriteDatabase.initSingleton(Scr_FavoriteList.this);
			
			Cursor c = FavoriteDatabase.instance().fetchAllData();
			
			if (c.moveToFirst())
			{
				do 
				{
					POIData d =  new POIData();
					d.restoreFromCursor(c);
					add(d);
					count++;
				}
				while (c.moveToNext());
				c.close();
			}
			else
				c.close();
			return count;
		}
		/**
		 * Loads a fresh AutoSearchHistory and adds each entry to the front of the list; returns
		 * the number of loaded entries.
		 */
		public int initHistory() {
			AutoSearchHistory ash = new AutoSearchHistory();
			ash.load(Scr_FavoriteList.this);
			for( POIData d : ash.getData() ) {
				this.add(d);
			}
			return ash.getData().size();
		}
		public boolean deleteFromDatabase(String id)
		{
			return FavoriteDatabase.instance().deleteData(id);
		}
		/**
		 * Reloads the history from storage, deletes the entry with this BSSID and saves it back,
		 * so the stored copy changes and not only this list.
		 */
		public void deleteFromHistory(String bssid)
		{
			AutoSearchHistory ash = new AutoSearchHistory();
			ash.load(Scr_FavoriteList.this);
			ash.deleteByBssid(bssid);
			ash.save(Scr_FavoriteList.this);
		}
		public int getCount() 
		{
			return getItems().size();
		}

		public Object getItem(int nPosition) 
		{
			return getItems().get(nPosition);
		}

		public long getItemId(int nPosition)
		{
			return nPosition;
		}

		/**
		 * Reuses convertView when one is passed. The delete icon's tag is set to the current
		 * position on every bind, so a recycled row never keeps an old position; after a removal,
		 * notifyDataSetChanged rebinds the rows and renumbers the tags.
		 */
		public View getView(int nPosition, View convertView, ViewGroup parent) 
		{
			View view = null;
			ImageView iv = null;
			
			if(convertView == null)
				view = mInflater.inflate(R.layout.surrounding_list_item, null);
			else
				view = convertView;
			
			ListItemData item = getItems().get(nPosition); 
			
			TextView tv = (TextView)view.findViewById(R.id.name_text); 
			tv.setText(item.getName());
			tv.invalidate();
			
			tv = (TextView)view.findViewById(R.id.description_text); 
			tv.setText(item.getLocation());
						
			iv = (ImageView)view.findViewById(R.id.delete_btn);

            if(item.getDeleteMode()) {
            	iv.setVisibility(View.VISIBLE);
            }
            else  {
				iv.setVisibility(View.INVISIBLE);
			}

            iv.setOnClickListener(clickListener);
            iv.setTag(new Integer(nPosition));
            
            iv = (ImageView)view.findViewById(R.id.icon); 
			// The row icon is chosen from the POI kind through IconManager.
			iv.setImageDrawable(IconManager.getListIconDrawable(item.getPOIData().getKind()));

            return view;
		}
		
		/**
		 * Returns the adapter's own Vector, not a copy, so changes made by callers change the list
		 * directly.
		 */
		public synchronized Vector<ListItemData> getItems()
		{
			return mItems;
		}
		
		public void sort() 
		{
		}
		
		public void clear() 
		{
			getItems().clear();
		}
		
		public void add(POIData d)
		{
			getItems().insertElementAt(new ListItemData(d), 0);
		}
		
		/**
		 * Vector.remove(Object) removes the first element that equals the item; ListItemData does
		 * not override equals, so exactly this instance is removed.
		 */
		public ListItemData removeByPosition(int position)
		{
			ListItemData item = getItems().get(position);
			getItems().remove(item);
			return item;
		}
		
		/**
		 * Linear scan that returns the first item whose tag equals strTag, or null when none
		 * matches.
		 */
		public ListItemData findByTag(String strTag)
		{
			for (ListItemData item : getItems()) 
			{
				if (item.getTag().equals(strTag))
					return item;
			}

			return null;
		}
		
		/**
		 * Sets the flag on the items held now; items added later start with delete_mode false.
		 */
		public void setDeleteMode(boolean m) {
			for(ListItemData i : mItems) {
				i.setDeleteMode(m);
			}
		}
	}


}
