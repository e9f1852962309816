/*
 * The inbox's notice list: each page comes from BBSService.queryNoticeList with the stored uid,
 * and each row shows a notice's title, message and formatted time. A tap opens the notice's thread
 * through openThread only when it has a positive tid.
 */
package com.sellalio.view.forum;

import android.view.View;
import android.widget.TextView;

import com.sellalio.dto.NoticeDto;
import com.sellalio.service.BBSService;
import com.sellalio.util.PrettyDateFormat;
import com.sellalio.view.R;

import java.util.List;

/**
 * 公告Fragment
 */
public class NoticeFragment extends InboxListFragment<NoticeDto> {

    public NoticeFragment() {
        // Hands the base class the notice layout, its list id and the empty-list text.
        super(R.layout.message_box_notice_fragment, R.id.listView_noticeList, "还没有公告哦");
    }

    @Override
    NoticeDto query(int page) {
        return BBSService.getInstance().queryNoticeList(uid, page);
    }

    @Override
    int pages(NoticeDto dto) {
        return dto.getPages();
    }

    @Override
    List list(NoticeDto dto) {
        return dto.getList();
    }

    @Override
    View getView(Object item, View convertView) {
        // A recycled row is reused and only a missing one is inflated; every field is then set, so
        // no old text is left.
        if (convertView == null) {
            convertView = getActivity().getLayoutInflater().inflate(R.layout.message_box_notice_list_item, null);
        }
        NoticeDto.Notice notice = (NoticeDto.Notice) item;
        ((TextView) convertView.findViewById(R.id.textView_title)).setText(notice.getTitle());
        ((TextView) convertView.findViewById(R.id.textView_message)).setText(notice.getMessage());
        ((TextView) convertView.findViewById(R.id.textView_time)).setText(PrettyDateFormat.format(notice.getDateLine(),
                "## HH:mm", "MM-dd HH:mm"));
        return convertView;
    }

    @Override
    void open(Object item) {
        // 公告指向帖子时打开该帖
        int tid = ((NoticeDto.Notice) item).getTid();
        if (tid > 0) {
            openThread(tid);
        }
    }
}
