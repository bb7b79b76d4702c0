/*
 * Sets up the location agent only when supportKT is false and isRoaming() returns false, then
 * creates and opens the favorites and history databases, in that order, for later reads through
 * their singletons.
 */
package com.evnevo.TWifiZone;

import android.content.Context;

/* 
    프로그램 정상 동작을 위해 반드시 필요한 초기화를 실행하는 클래스
*/
public class InitTask implements Runnable{
	Context context = null;
	public InitTask(Context mContext){
		context = mContext;
	}
	
	private void initDatabases(){
		FavoriteDatabase.initSingleton(context);
		FavoriteDatabase.instance().open();
		
		HistoryDatabase.initSingleton(context);
		HistoryDatabase.instance().open();
	}
	
	@Override
	public void run() {
		if(AppConf.supportKT == false && AppConf.isRoaming() == false){
			//위치정보초기화
			HPSHelper.init(context);
		}

		initDatabases();
	}
}
