/*
 * Shows a conversation as a list of SIP messages in which every row holds both a left and a right
 * bubble. bind shows exactly one of them. Outgoing messages use the right bubble and all others
 * use the left, each with the body and a time formatted by TextMessageManager. Rows come from
 * row_message, and ButterKnife fills the holder's fields in its constructor.
 */
package kr.dorretix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import kr.dorretix.R;
import kr.dorretix.util.managers.TextMessageManager;

import org.welrivel.api.SipMessage;

public class ChatAdapter extends BaseRecyclerAdapter<SipMessage, ChatAdapter.ChatViewHolder> {

    @Override
    protected void bind(ChatViewHolder holder, SipMessage msg, int position) {
        // Both layouts are set on every bind because holders are reused; leaving one out would let
        // a recycled row keep the other bubble's visibility from a previous message.
        if (msg.isOutgoing()) {
            holder.layLeftMsg.setVisibility(View.GONE);
            holder.layRightMsg.setVisibility(View.VISIBLE);
            holder.tvRightMsg.setText(msg.getBodyContent());
            holder.tvRightDate.setText(TextMessageManager.formatMessageTime(msg.getDate()));
        } else {
            holder.layLeftMsg.setVisibility(View.VISIBLE);
            holder.layRightMsg.setVisibility(View.GONE);
            holder.tvLeftMsg.setText(msg.getBodyContent());
            holder.tvLeftDate.setText(TextMessageManager.formatMessageTime(msg.getDate()));
        }
    }

    @Override
    protected ChatViewHolder getViewHolder(View view) {
        return new ChatViewHolder(view);
    }

    @Override
    protected int getRowLayoutId() {
        return R.layout.row_message;
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.lay_left_msg)
        LinearLayout layLeftMsg;
        @BindView(R.id.tv_left_msg)
        TextView tvLeftMsg;
        @BindView(R.id.tv_left_date)
        TextView tvLeftDate;
        @BindView(R.id.lay_right_msg)
        LinearLayout layRightMsg;
        @BindView(R.id.tv_right_msg)
        TextView tvRightMsg;
        @BindView(R.id.tv_right_date)
        TextView tvRightDate;

        public ChatViewHolder(View itemView) {
            super(itemView);
            // Must run in the constructor so that the view fields are set before bind reads them.
            ButterKnife.bind(this, itemView);
        }
    }
}
