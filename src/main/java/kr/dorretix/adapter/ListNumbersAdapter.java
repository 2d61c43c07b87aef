/*
 * Lists a contact's phone numbers, each row with audio call, video call and message buttons that
 * pass the row's number to an OnClickContact callback. bind sets the number text and rewires all
 * three buttons on every bind. Each button captures the number of that bind, so a recycled row
 * reports the number it currently shows.
 */
package kr.dorretix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import kr.dorretix.R;
import kr.dorretix.model.Contact;

public class ListNumbersAdapter extends BaseRecyclerAdapter<Contact.Number, ListNumbersAdapter.ContactViewHolder> {

    /**
     * Read when a button is pressed, not at bind time. It must be set before any press, since the
     * button lambdas call it directly.
     */
    private OnClickContact onClickContact;

    public void setOnClickContact(OnClickContact onClickContact) {
        this.onClickContact = onClickContact;
    }

    @Override
    protected void bind(ContactViewHolder holder, Contact.Number number, int position) {
        final String phoneNumber = number.getNumber();
        holder.tvNumber.setText(phoneNumber);
        holder.ibAudioCall.setOnClickListener(v -> onClickContact.onAudioCall(phoneNumber));
        holder.ibVideoCall.setOnClickListener(v -> onClickContact.onVideoCall(phoneNumber));
        holder.ibMsgCall.setOnClickListener(v -> onClickContact.onMsg(phoneNumber));
    }

    @Override
    protected ContactViewHolder getViewHolder(View view) {
        return new ContactViewHolder(view);
    }

    @Override
    protected int getRowLayoutId() {
        return R.layout.row_number;
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_number)
        TextView tvNumber;
        @BindView(R.id.b_audio_call)
        ImageButton ibAudioCall;
        @BindView(R.id.b_video_call)
        ImageButton ibVideoCall;
        @BindView(R.id.b_msg)
        ImageButton ibMsgCall;

        public ContactViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Callback for the three row actions. Each method receives the number string exactly as
     * returned by Contact.Number.getNumber.
     */
    public interface OnClickContact {

        void onAudioCall(String phoneNumber);

        void onVideoCall(String phoneNumber);

        void onMsg(String phoneNumber);

    }
}
