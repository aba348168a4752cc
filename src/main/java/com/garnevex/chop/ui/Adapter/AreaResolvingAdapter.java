/*
 * Shows address-bearing list items and fills a shared name cache for them in the background. Each
 * replaceItems or addItems call hands the new items to a RecyclableAsyncTask, which turns their
 * city and county codes into names through AreaDao. The names go into StringCache, keyed by code,
 * and the list is refreshed when the pass succeeds. Subclasses read those cached names while
 * binding rows.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.garnevex.chop.model.AddressInfo;
import com.garnevex.chop.ui.base.BaseListAdapter;

import java.util.List;

import app.area.AreaDao;
import app.chop.helper.StringCache;
import app.task.RecyclableAsyncTask;

/**
 * 地区解析器
 *
 */
public abstract class  AreaResolvingAdapter<T> extends BaseListAdapter {

	/**
	 * Serves as the task's context and as the context for AreaDao lookups; subclasses also inflate
	 * their rows with it.
	 */
	protected Activity activity;
	
	public AreaResolvingAdapter(Activity activity,List mList){
		super(mList);
		this.activity = activity;
	}
	
	/**
	 * Both replaceItems and addItems start background resolution for only the newly given items.
	 */
	@Override
	public void replaceItems(List data) {
		super.replaceItems(data);
		resolveAreas(data);
	}

	@Override
	public void addItems(List data) {
		super.addItems(data);
		resolveAreas(data);
	}
	
	/**
	 * A null or empty list starts no task, so no cache entries are written and no refresh happens.
	 */
	private void resolveAreas(List data){
		
		if (null != data && data.size() > 0) {
			
			new RecyclableAsyncTask(activity) {

				@Override
				protected Object doInBackground(Object[] params) {
					return resolveInBackground((List[]) params);
				}

				@Override
				protected void onPostExecute(Object result) {
					handleResult((Boolean) result);
				}

				// Every item is cast to AddressInfo. When the city code is already cached, only an
				// uncached county is looked up. Its entry is stored as "city county", so city "A"
				// with county "B" caches "A B" under the county code. On a city miss, the city
				// name is cached alone first and the county entry is built from it. Any exception,
				// such as an item that is not an AddressInfo, ends the loop and returns false.
				// Entries cached before the failure stay.
				protected Boolean resolveInBackground(List... params) {
					
					try {
						List list = params[0];
						
						for( int i =0  ; i<list.size() ; i++){
							
							AddressInfo address =(AddressInfo) list.get(i);
							if(null == address)
								continue;
							
							String cityName = StringCache.get(address.getCity());

							
							if(!TextUtils.isEmpty(cityName)){//有缓存，就要解析区域
								
								String countyName= StringCache.get(address.getCounty());
								if(TextUtils.isEmpty(countyName)){
									
									String county= AreaDao.getNameByCode(AreaResolvingAdapter.this.activity,address.getCounty());//取别名
									if(!TextUtils.isEmpty(county)){
										
										StringBuilder sb = new StringBuilder();
										sb.append(cityName).append(" ").append(county);
										
										StringCache.put(address.getCounty(), sb.toString());
									}		
								}
							}else{
									String name = AreaDao.getNameByCode(AreaResolvingAdapter.this.activity,address.getCity());//取别名
									if(!TextUtils.isEmpty(name)){
										
										StringBuilder sb = new StringBuilder();
											
										StringCache.put(address.getCity(), name);
										sb.append(name).append(" ");
										String county = AreaDao.getNameByCode(AreaResolvingAdapter.this.activity, address.getCounty());
										if(!TextUtils.isEmpty(county)){
											sb.append(county);
											StringCache.put(address.getCounty(), sb.toString());
										}
										
									}		
						
							}
							
						}
					return true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 解析失败
					return false;
				}

				// Only a successful pass refreshes the list. After a failure, names already cached
				// appear at the next redraw.
				protected void handleResult(Boolean result) {
					super.onPostExecute(result);
					if (result) {
						// 解析完成
						notifyDataSetChanged();
					}
				}
		
			}.executeTask(new List[]{data});
		}
		
	}
	
	

	
	
}
