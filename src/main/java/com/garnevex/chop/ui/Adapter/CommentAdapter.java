/*
 * Binds store comment rows showing a user label, a formatted time and the comment text. Missing
 * nicknames and empty content both fall back to the commenter's phone.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.Comment;
import com.garnevex.chop.ui.base.BaseListAdapter;

import java.util.List;

import app.chop.helper.DateTextCache;

public class CommentAdapter extends BaseListAdapter {

	private Activity activity;

	public CommentAdapter(Activity activity, List<Comment> mList) {
		super(mList);

		this.activity = activity;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentHolder holder = null;
		if (null == convertView) {
			holder = new CommentHolder();
			convertView = View.inflate(activity, R.layout.item_store_comment,
					null);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.tv_content);

			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}

		// Reads the inherited items list directly by position and casts each entry to Comment.
		Comment comment = (Comment) items.get(position);
		if (null != holder && null != comment) {
			// A non-empty nickname is shown through user_pre; otherwise the phone is passed to the
			// same string.
			if (!TextUtils.isEmpty(comment.getNickname())) {
				holder.nameText.setText(activity.getString(R.string.user_pre,
						comment.getNickname()));
			} else {
				holder.nameText.setText(activity.getString(R.string.user_pre,
						comment.getPhone()));
			}

			// The dateline is cast to int before DateTextCache formats it. When the formatted text
			// is empty, timeText is left unchanged.
			String formatDate = DateTextCache.formatDate((int) comment
					.getDateline());
			if (!TextUtils.isEmpty(formatDate)) {
				holder.timeText.setText(formatDate);
			}

			// Empty content shows the phone number in its place.
			if (!TextUtils.isEmpty(comment.getContent())) {
				holder.contentText.setText(comment.getContent());
			} else {
				holder.contentText.setText(comment.getPhone());
			}
		}

		return convertView;
	}

	static class CommentHolder {
		private TextView nameText;
		private TextView timeText;
		private TextView contentText;

	}

}
