/*
 * Chooses one of six row layouts for each MessageMobileDto by checking conditions in a fixed
 * order. An empty row becomes a "查看历史消息" entry. After that come msgType "1" (text), senderType "3"
 * (app message), single image-text, imgTextNum 0 (multi image-text header) and, for anything else,
 * a multi image-text sub-item. The first match wins, so a text message whose senderType is "3"
 * still renders as text. Every call inflates a new view, with no recycling. Avatars and content
 * pictures use separate loaders with different placeholders. App message content has its img tags
 * removed by fiterHtmlTag before being rendered through Html.fromHtml.
 */
package com.velneto.app.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.bean.MessageMobileDto;
import com.velneto.app.param.AppContext;
import com.velneto.app.util.DateTimeUtil;
import com.velneto.app.util.ImageloaderUtil;
import com.velneto.app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageDetailAdapter extends BaseAdapter {

	/**
	 * Used only for sender avatars in text messages.
	 */
	private ImageloaderUtil headLoder = new ImageloaderUtil(R.drawable.head_default, R.drawable.head_default, R.drawable.head_default);

	/**
	 * Used for the pictures in image-text rows, with a different placeholder from the avatar
	 * loader.
	 */
	private ImageloaderUtil imageLoder = new ImageloaderUtil(R.drawable.app_type_default, R.drawable.app_type_default, R.drawable.app_type_default);

	private LayoutInflater inflater = LayoutInflater.from(AppContext.getContext());

	private List<MessageMobileDto> dtoList;

	/**
	 * A given list is kept by reference, so notifyDataSetChanged(List) clears and refills the
	 * caller's list.
	 */
	public MessageDetailAdapter(List<MessageMobileDto> dtoList) {
		if (dtoList == null) {
			this.dtoList = new ArrayList<MessageMobileDto>();
		} else {
			this.dtoList = dtoList;
		}

	}

	@Override
	public int getCount() {
		return dtoList.size();
	}

	@Override
	public Object getItem(int position) {
		return dtoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageMobileDto dto = dtoList.get(position);
		View view = null;
		// Checked before any type test, so an empty dto is always shown as the history entry.
		if (dto.isEmpty()) {// 历史消息项
			view = inflater.inflate(R.layout.frag_message_oldnews, null);
			((TextView) view.findViewById(R.id.message_oldnews_tv_title)).setText("查看历史消息");
		} else if ("1".equals(dto.getMsgType())) {// 文本
			view = inflater.inflate(R.layout.frag_message_item_text, null);
			// 头像
			ImageView userheadiView = (ImageView) view.findViewById(R.id.message_item_text_iv_userhead);
			// The icon is loaded as the sender's avatar on the text row.
			headLoder.getImageLoader(dto.getIcon(), userheadiView);
			// 时间
			TextView timeTV = (TextView) view.findViewById(R.id.message_item_text_tv_sendtime);
			timeTV.setText(DateTimeUtil.FormatDateForRefresh(dto.getSendTime()));
			// 内容
			TextView curTV = (TextView) view.findViewById(R.id.message_item_text_tv_chatcontent);
			curTV.setText(dto.getTextContent());

		} else if ("3".equals(dto.getSenderType())) {
			// 应用消息
			view = inflater.inflate(R.layout.frag_message_item_app, null);
			// 时间
			TextView sendTimeTV = (TextView) view.findViewById(R.id.message_item_app_tv_sendtime);
			// Reached only when msgType is not "1" and senderType is "3".
			sendTimeTV.setText(DateTimeUtil.FormatDateForRefresh(dto.getSendTime()));
			// 标题
			TextView titleTV = (TextView) view.findViewById(R.id.message_item_app_tv_title);
			// Only the exact string "true" hides the title; any other value, null included, shows
			// it.
			if ("true".equals(dto.getDeleted())) {
				titleTV.setVisibility(View.GONE);
			} else {
				titleTV.setText(dto.getTitle());
			}
			// 内容
			TextView contentTV = (TextView) view.findViewById(R.id.message_item_app_tv_content);
			// Opening img tags are removed before HTML rendering, so pictures in the content never
			// appear as images in this row.
			String html = fiterHtmlTag(dto.getItemContent(), "img");
			contentTV.setText(Html.fromHtml(html));

			// 跳转链接
			if (StringUtil.isBlank(dto.getUrl())) {
				((TextView) view.findViewById(R.id.message_item_app_link)).setVisibility(View.GONE);
				// When the URL is blank, the link text and this divider are hidden together.
				view.findViewById(R.id.message_item_app_line).setVisibility(View.GONE);
			}
		} else if (dto.isSingImgText()) {// 单图文
			view = inflater.inflate(R.layout.frag_message_item_single, null);
			// 发送时间
			TextView sendTimeTV = (TextView) view.findViewById(R.id.message_item_single_tv_sendtime);
			sendTimeTV.setText(DateTimeUtil.FormatDateForRefresh(dto.getSendTime()));
			// 标题
			TextView titleTV = (TextView) view.findViewById(R.id.message_item_single_tv_title);
			titleTV.setText(dto.getTitle());
			// 时间
			TextView timeTV = (TextView) view.findViewById(R.id.message_item_single_tv_time);
			// The send time is shown in both the header and the time field of a single image-text
			// row.
			timeTV.setText(DateTimeUtil.FormatDateForRefresh(dto.getSendTime()));
			// 摘要
			TextView contentTV = (TextView) view.findViewById(R.id.message_item_single_tv_content);
			contentTV.setText(dto.getSummary());
			// 图片
			ImageView imageiView = (ImageView) view.findViewById(R.id.message_item_single_image);
			imageLoder.getImageLoader(dto.getPicUrl(), imageiView);
		} else if (dto.getImgTextNum() == 0) {// 多图文
			view = inflater.inflate(R.layout.frag_message_item_multiple, null);
			// 发送时间
			TextView sendTimeTV = (TextView) view.findViewById(R.id.message_item_multiple_tv_sendtime);
			sendTimeTV.setText(DateTimeUtil.FormatDateForRefresh(dto.getSendTime()));
			// 标题
			TextView curTV = (TextView) view.findViewById(R.id.message_item_multiple_tv_title);
			curTV.setText(dto.getTitle());
			// 图片
			ImageView imageiView = (ImageView) view.findViewById(R.id.message_item_multiple_tv_image);
			imageLoder.getImageLoader(dto.getPicUrl(), imageiView);
		} else {// 多图文 Item
			view = inflater.inflate(R.layout.frag_message_item_multiple_item, null);
			// 标题
			TextView itemiTV = (TextView) view.findViewById(R.id.message_item_multiple_item_tv_title);
			itemiTV.setText(dto.getTitle());
			// 图片
			ImageView imageiView = (ImageView) view.findViewById(R.id.message_item_multiple_item_image);
			imageLoder.getImageLoader(dto.getPicUrl(), imageiView);
		}
		// Every branch inflates a layout, so view is always set by the time it is returned.
		return view;
	}

	public void notifyDataSetChanged(List<MessageMobileDto> dtoList) {
		// Clears and then adds, so the passed list becomes the full contents.
		this.dtoList.clear();
		this.dtoList.addAll(dtoList);
		notifyDataSetChanged();
	}

	/**
	 * Removes each opening tag with the given name that has at least one whitespace after the
	 * name. "a<img src='x'>b" becomes "ab", while a bare "<img>" is left as it is because it does
	 * not match. Blank or null input is returned unchanged. The tag is placed straight into the
	 * pattern, so any regex characters in it keep their regex meaning.
	 */
	public static String fiterHtmlTag(String str, String tag) {
		if (!StringUtil.isBlank(str)) {
			String regxp = "<\\s*" + tag + "\\s+([^>]*)\\s*>";
			Pattern pattern = Pattern.compile(regxp);
			Matcher matcher = pattern.matcher(str);
			StringBuffer sb = new StringBuffer();
			boolean result = matcher.find();
			while (result) {
				// Replacing each match with "" drops the tag but keeps the text between matches.
				// appendTail then adds whatever follows the last match.
				matcher.appendReplacement(sb, "");
				result = matcher.find();
			}
			matcher.appendTail(sb);
			return sb.toString();
		}
		return str;
	}

}
