/*
 * Supplies the entries of a letter-indexed area picker, where String entries act as section
 * headers and Area entries as rows. letterIndex maps each header to its list position. getItems
 * builds a fixed hot-city block followed by the AreaDao provinces grouped by their alpha value,
 * then caches the list and the letter map. search rebuilds both for a keyword, and a later
 * getItems restores the cached copy.
 */
package com.garnevex.chop.ui.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.ui.widget.letterbarview.LetterBarAdapter;
import com.garnevex.chop.ui.widget.letterbarview.ViewHolderUtil;

import app.area.AreaDao;

import java.util.ArrayList;
import java.util.HashMap;

public class CityListAdapter extends LetterBarAdapter<Area> {

    /**
     * cityItems is the list being built, cachedItems is the full first result, and indexMap holds
     * the letter positions that go with cachedItems.
     */
    public ArrayList<Object> cityItems;
    public ArrayList<Object> cachedItems;
    public HashMap<String, Integer> indexMap;
    private Area selectedArea;

    public CityListAdapter(Context context) {
        super(context, null);
        initLists();
    }

    private void initLists(){
        cityItems = new ArrayList<>();
        cachedItems = new ArrayList<>();
        indexMap = new HashMap<>();
    }

    public ArrayList<Object> getItems() {
        ArrayList<Object> list = null;

        // Only the first call builds. The cache is non-empty afterwards because the hot-city block
        // is always added, even when AreaDao returns no provinces.
        if (cachedItems.size() == 0){
            loadHotCities();
            dataList = AreaDao.getProvinces(context);
            if (dataList != null && dataList.size() != 0)
            cityItems.addAll(buildIndexedList(dataList));
            cachedItems.addAll(cityItems);
            indexMap.putAll(letterIndex);
            list = cityItems;

        }else{
            // search clears letterIndex, so the saved map is copied back to match the cached list.
            letterIndex.clear();
            letterIndex.putAll(indexMap);
            list = cachedItems;
        }
        return list;
    }

    private ArrayList<Object> buildIndexedList(ArrayList<Area> items) {
        if (items == null || items.size() == 0) return null;

        ArrayList<Object> indexedList = new ArrayList<Object>();
        int lastCatalogIndex = 0;
        String lastCatalog = "";
        int size = items.size();
        for (int i = 0; i < size; i++) {
            Area item = items.get(i);
            if (!lastCatalog.equals(item.getAlpha())) {
                lastCatalog = item.getAlpha();
                // Header positions are offset by whatever cityItems already holds. After
                // loadHotCities that is one header plus five cities, so the first province header
                // lands at 0 + 6 = 6.
                lastCatalogIndex = indexedList.size()+ cityItems.size();
                letterIndex.put(lastCatalog, lastCatalogIndex);
                indexedList.add(lastCatalog);
            }
            indexedList.add(item);
        }
        return indexedList;
    }

    /**
     * Empties cityItems so header positions start at zero; the result holds just the matched
     * areas and may be null.
     */
    public ArrayList<Object> search(String keyword){
        cityItems.clear();
        letterIndex.clear();
        dataList = AreaDao.searchAreas(context,keyword);
        return buildIndexedList(dataList);
    }

    public void setSelectedArea(Area area){
        selectedArea = area;
        // Index 1 is replaced only when at least two entries are shown; otherwise the area is only
        // stored.
        if (displayItems.size() > 1) {
            displayItems.remove(1);
            displayItems.add(1,area);
            notifyDataSetChanged();
        }
    }

    private void loadHotCities(){
        cityItems.clear();
        cityItems.add("热门城市");
        cityItems.add(new Area("110100", "北京市"));
        cityItems.add(new Area("310100", "上海市"));
        cityItems.add(new Area("440100", "广州市"));
        cityItems.add(new Area("440300", "深圳市"));
        cityItems.add(new Area("120100", "天津市"));
    }

    @Override
    public void bindItemView(int position, View contentView, Area item) {
        // The row's TextView is looked up through ViewHolderUtil and gets the area's name.
        TextView textView = (TextView) ViewHolderUtil.get(contentView, R.id.tv_content);
        textView.setText(item.getName());
    }
}
