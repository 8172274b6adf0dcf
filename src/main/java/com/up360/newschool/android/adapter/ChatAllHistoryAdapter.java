/*
 * Builds the conversation list rows, where each item is either a chat-library EMConversation or a
 * MyConversation. EMConversation rows take their name, avatar or group images, preview text, time
 * and failed-send marker from the last message and its string attributes. MyConversation rows show
 * fixed invite content built from their own fields. Each row's divider is indented by a
 * density-scaled margin except on the last row, so setDesity should be called before the list is
 * shown. getMessageDigest turns any message into a one-line preview and is public and static,
 * needing only a Context.
 */
package com.up360.newschool.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.up360.newschool.android.bean.MyConversation;
import com.up360.newschool.android.utils.SmileUtils;
import com.up360.newschool.android.utils.ToastUtil;
import com.up360.newschool.android.utils.Utils;
import com.up360.newschool.android.view.MyGroupLayout;
import com.up360.parentsschool.android.activity.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatAllHistoryAdapter extends AdapterBase<Object> {
    /**
     * Screen density multiplier that scales the 70 divider indent and is passed to
     * Utils.showMsgNum. It stays 0 until setDesity is called.
     */
    private float desity = 0;

    /**
     * Holds the views of one row, looked up once and stored as the row view's tag.
     */
    private static class ViewHolder {
        TextView name;
        TextView unreadLabel;
        TextView message;
        TextView time;
        ImageView message_icon_image;
        MyGroupLayout myGroupLayout;
        View msgState;
        RelativeLayout list_item_layout;
        View line;
    }

    public ChatAllHistoryAdapter(Context con) {
        super(con);
    }

    /**
     * Maps the message type to a preview string. Location, image, voice, video and file messages
     * get a localized label. Plain text gives the message text, or the voice_call label plus the
     * text when the is_voice_call attribute is true. Unknown types print to stderr and return "".
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        String digest = "";
        switch (message.getType()) {
            case LOCATION: // 位置消息
                // For received locations, the location_recv string is used as a format pattern
                // with message.getFrom() as its argument.
                if (message.direct == EMMessage.Direct.RECEIVE) {
                    digest = getStrng(context, R.string.location_recv);
                    digest = String.format(digest, message.getFrom());
                    break;
                } else {
                    digest = getStrng(context, R.string.location_prefix);
                }
                break;
            case IMAGE: // 图片消息
                ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
                digest = getStrng(context, R.string.picture);
                break;
            case VOICE:// 语音消息
                digest = getStrng(context, R.string.voice);
                break;
            case VIDEO:
                digest = getStrng(context, R.string.video);
                break;
            case TXT: // 文本消息
                if (!message.getBooleanAttribute("is_voice_call", false)) {
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    digest = txtBody.getMessage();
                } else {
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    digest = getStrng(context, R.string.voice_call) + txtBody.getMessage();
                }
                break;
            case FILE: // 普通文件消息
                digest = getStrng(context, R.string.file);
                break;
            default:
                System.err.println("error, unknow type");
                return "";
        }

        return digest;
    }

    public static String getStrng(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_listview_message_and_notice, parent, false);
        }
        // After the first bind the tag holds the ViewHolder, so findViewById runs only once per
        // inflated view.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.unreadLabel = (TextView) convertView.findViewById(R.id.unread_msg_number);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.message_icon_image = (ImageView) convertView.findViewById(R.id.message_icon_image);
            holder.msgState = convertView.findViewById(R.id.msg_state);
            holder.list_item_layout = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);
            holder.myGroupLayout = (MyGroupLayout) convertView.findViewById(R.id.myGroupLayout);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 获取与此用户/群组的会话
        Object object = getItem(position);
        if (object instanceof EMConversation) {
            EMConversation conversation = (EMConversation) object;
            String username = conversation.getUserName();
            EMMessage message = conversation.getLastMessage();
            // Group rows show the MyGroupLayout image grid instead of the single avatar.
            if (conversation.getIsGroup()) {
                holder.myGroupLayout.setVisibility(View.VISIBLE);
                holder.message_icon_image.setVisibility(View.GONE);
                try {
                    List<String> picsList = getGroupImage(message);
                    // Group names longer than 8 characters are cut, so "ABCDEFGHIJ" becomes
                    // "ABCDEFGH...". The name falls back to the conversation user name when the
                    // groupName attribute is absent.
                    if (message.getStringAttribute("groupName", username).length() > 8) {
                        holder.name.setText(message.getStringAttribute("groupName", username).substring(0, 8) + "...");
                    } else {
                        holder.name.setText(message.getStringAttribute("groupName", username));
                    }
                    holder.myGroupLayout.setPics(picsList);
                } catch (Exception e) {
                    ToastUtil.show(context, "获取群聊信息异常");
                }
            } else {
                holder.myGroupLayout.setVisibility(View.GONE);
                holder.message_icon_image.setVisibility(View.VISIBLE);
                // 如果是单聊，在自己手机上发出的要看到是别人的名字
                if (message == null) {
                    // 记录已清空，没有最后一条消息：用户名和默认头像
                    holder.name.setText(username);
                    bitmapUtils.display(holder.message_icon_image, "http://123");
                } else if (message.direct == EMMessage.Direct.RECEIVE) {
                    holder.name.setText(message.getStringAttribute("fromConversavtionName", username));
                    bitmapUtils.display(holder.message_icon_image, message.getStringAttribute("fromAvatar", "http://123"));
                } else {
                    holder.name.setText(message.getStringAttribute("toConversavtionName", username));
                    bitmapUtils.display(holder.message_icon_image, message.getStringAttribute("toAvatar", "http://123"));
                }
            }
            Utils.showMsgNum(holder.unreadLabel, conversation.getUnreadMsgCount(), desity);

            // Empty conversations leave the message text, time and state marker unchanged, so a
            // recycled view may still show another row's values.
            if (conversation.getMsgCount() != 0) {
                // 把最后一条消息的内容作为item的message内容
                EMMessage lastMessage = conversation.getLastMessage();
                holder.message.setText(SmileUtils.getSmiledText(context, getMessageDigest(lastMessage, context)), TextView.BufferType.SPANNABLE);
                // getMsgTime is passed to new Date as milliseconds and formatted by the chat
                // library's DateUtils.
                holder.time.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
                // The failure marker appears only on messages this user sent whose status is FAIL.
                if (lastMessage.direct == EMMessage.Direct.SEND && lastMessage.status == EMMessage.Status.FAIL) {
                    holder.msgState.setVisibility(View.VISIBLE);
                } else {
                    holder.msgState.setVisibility(View.GONE);
                }
            }
        } else if (object instanceof MyConversation) {
            MyConversation conversation = (MyConversation) object;
            Utils.showMsgNum(holder.unreadLabel, conversation.getUnReadNum(), desity);
            holder.name.setText(conversation.getName());
            holder.time.setText(DateUtils.getTimestampString(new Date(conversation.getLastTime())));
            holder.myGroupLayout.setVisibility(View.GONE);
            holder.message_icon_image.setVisibility(View.VISIBLE);
            holder.message_icon_image.setImageResource(R.drawable.img_invite);
            holder.message.setText(conversation.getMessage());
            holder.msgState.setVisibility(View.GONE);
        }
        // The divider runs full width under the last row and is indented 70 * desity pixels
        // elsewhere, so a desity of 2.0 gives 140.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.line.getLayoutParams();
        //是否是最后一个
        if (position == this.getCount() - 1) {
            lp.leftMargin = 0;
        } else {
            lp.leftMargin = (int) (70 * desity);
        }
        holder.line.setLayoutParams(lp);
        return convertView;
    }


    private List<String> getGroupImage(EMMessage lastMessage) {
        List<String> picsList = new ArrayList<String>();
        try {
            picsList = JSON.parseObject(lastMessage.getStringAttribute("groupPic", ""), new TypeReference<List<String>>() {
            });
        } catch (Exception e) {
            // 解析失败时使用空列表
        }
        if (picsList == null) {
            picsList = new ArrayList<String>();
        }
        while (picsList.size() < 3) {
            picsList.add("http://123");
        }
        return picsList;
    }

    public float getDesity() {
        return desity;
    }

    public void setDesity(float desity) {
        this.desity = desity;
    }

}
