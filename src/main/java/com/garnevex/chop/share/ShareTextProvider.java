/*
 * Holds five share messages read from string resources and returns one at random. create loads
 * them at once. nextText reloads the list if it has been emptied, then picks an index uniformly
 * from 0 to size minus one.
 */
package com.garnevex.chop.share;

import android.content.Context;
import android.os.Handler;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ShareText;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShareTextProvider {
	private Context context;
	private final List<ShareText> shareTexts;
	private final Handler handler = new Handler();

	public ShareTextProvider(Context context) {
		this.context = context;
		shareTexts = new ArrayList<ShareText>();
	}

	public static ShareTextProvider create(Context context) {
		ShareTextProvider provider = new ShareTextProvider(context);
		provider.reload(true);
		return provider;
	}

	public String nextText() {
		Random random = new Random();
		// Makes sure the list is not empty before nextInt, which throws for a bound of 0.
		if (shareTexts.size()==0) {
			loadTexts();
		}
		int index = random.nextInt(shareTexts.size());
		return shareTexts.get(index).getShareContent();
	}

	/**
	 * Clearing first keeps the list at exactly five entries, since loadTexts on its own appends
	 * another five.
	 */
	public void reload(boolean block) {
		shareTexts.clear();
		loadTexts();
	}

	private void loadTexts() {
		shareTexts.add(new ShareText(1, context.getString(R.string.share_content_1)));
		shareTexts.add(new ShareText(2, context.getString(R.string.share_content_2)));
		shareTexts.add(new ShareText(3, context.getString(R.string.share_content_3)));
		shareTexts.add(new ShareText(4, context.getString(R.string.share_content_4)));
		shareTexts.add(new ShareText(5, context.getString(R.string.share_content_5)));
	}
}
