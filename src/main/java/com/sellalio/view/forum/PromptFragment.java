/*
 * The inbox's reminder list, built on InboxListFragment, with pages from BBSService.queryPrompt
 * using the stored uid. Each row shows the acting user's avatar, name, event title, subject and
 * time. The avatar and name open that user's profile, while a tap on the row opens the reminder's
 * thread. The ImageDownloader is made in onCreate, before any row is drawn.
 */
package com.sellalio.view.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalio.dto.PromptDto;
import com.sellalio.imageviewloader.ImageDownloader;
import com.sellalio.service.BBSService;
import com.sellalio.util.PrettyDateFormat;
import com.sellalio.view.R;

import java.util.List;

/**
 * 提醒Fragment
 */
public class PromptFragment extends InboxListFragment<PromptDto> {
    private ImageDownloader mImageDownlaoder;

    public PromptFragment() {
        super(R.layout.message_box_prompt_fragment, R.id.listView_promptList, "还没有提醒哦");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageDownlaoder = new ImageDownloader(getActivity());
    }

    @Override
    PromptDto query(int page) {
        return BBSService.getInstance().queryPrompt(uid, page);
    }

    @Override
    int pages(PromptDto dto) {
        return dto.getPages();
    }

    @Override
    List list(PromptDto dto) {
        return dto.getList();
    }

    @Override
    View getView(Object item, View convertView) {
        if (convertView == null) {
            convertView = getActivity().getLayoutInflater().inflate(R.layout.message_box_prompt_list_item, null);
        }
        // Final so the listener below captures this row's prompt; a new listener is set on each
        // bind, so a recycled row never opens the previous user.
        final PromptDto.Prompt prompt = (PromptDto.Prompt) item;
        ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.imageView_avatar);
        TextView tvUname = (TextView) convertView.findViewById(R.id.textView_eventUname);
        mImageDownlaoder.download(prompt.getEventAvatar(), ivAvatar);
        tvUname.setText(prompt.getEventUname());
        ((TextView) convertView.findViewById(R.id.textView_eventTitle)).setText(prompt.getEventTitle());
        ((TextView) convertView.findViewById(R.id.textView_eventSubject)).setText(prompt.getEventSubject());
        ((TextView) convertView.findViewById(R.id.textView_time)).setText(PrettyDateFormat.format(prompt.getDateLine(),
                "## HH:mm", "MM-dd HH:mm"));
        // 点击头像或名字查看该用户
        View.OnClickListener showUser = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUser(prompt);
            }
        };
        ivAvatar.setOnClickListener(showUser);
        tvUname.setOnClickListener(showUser);
        return convertView;
    }

    @Override
    void open(Object item) {
        // Unlike notices, every reminder opens a thread, with no check on the tid.
        openThread(((PromptDto.Prompt) item).getTid());
    }

    private void showUser(final PromptDto.Prompt prompt) {
        inBackground(new Job() {
            @Override
            public boolean run() {
                // Runs on the worker thread from inBackground; a null reply returns false, so the
                // network toast shows and no screen opens.
                String data = BBSService.getInstance().refreshUserInfo(prompt.getEventUid());
                if (data == null) {
                    return false;
                }
                Intent it = new Intent(getActivity(), UserInfoActivity.class);
                // The raw user data string and the prompt's avatar value go to UserInfoActivity as
                // extras.
                it.putExtra("userdata", data);
                it.putExtra("realavatar", prompt.getEventAvatar());
                startActivity(it);
                return true;
            }
        });
    }
}
