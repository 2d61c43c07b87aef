/*
 * Lists codecs with on/off switches and lets rows be dragged to reorder them, writing each change
 * as a priority into the phone configuration for the codec type read at construction. Flipping a
 * switch sets that one row's priority. After a reorder, onChange renumbers every enabled codec
 * from maxCodecPriority down by row index and leaves disabled ones at 0. The isChange flag is
 * shared between bind and the switch listener so that a checked state set from code is not stored
 * as a user change.
 */
package kr.dorretix.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;

import kr.dorretix.R;
import kr.dorretix.util.CodecsUtil;
import kr.dorretix.util.interfaces.ItemTouchHelperAdapter;

import org.welrivel.sdk.AbtoPhoneCfg;
import org.welrivel.utils.codec.Codec;

public class CodecsAdapter extends BaseRecyclerAdapter<CodecsUtil.CodecInfo, CodecsAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    private boolean isChange;
    /**
     * Top priority given to the first row: 250 when lossless codecs are enabled, otherwise 200.
     */
    private short maxCodecPriority;
    private final AbtoPhoneCfg cfg;
    private final String type;

    public CodecsAdapter(AbtoPhoneCfg cfg, ArrayList<CodecsUtil.CodecInfo> list, boolean isLosslessCodecsEnabled) {
        this.cfg = cfg;
        this.type = cfg.getCodecType();
        this.isChange = true; // это условие нужно для корректной работы switch
        this.maxCodecPriority = (short) (isLosslessCodecsEnabled ? 250 : 200);
        setList(list);
    }

    @Override
    protected void bind(ViewHolder holder, CodecsUtil.CodecInfo item, int position) {
        final Codec mCodec = item.getCodec();
        holder.tvTitle.setText(mCodec.getName());
        short priority = item.getPriority();
        // A recycled switch still carries the listener from its earlier bind, so setChecked would
        // otherwise write a priority for that old item; the flag makes the listener skip this
        // call.
        isChange = false;
        holder.switchCodec.setChecked(priority > 0);
        isChange = true;
        holder.switchCodec.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChange) {
                // Enabling gives maxCodecPriority minus the row position, e.g. 200 - 3 = 197 for
                // the fourth row. Disabling stores 0. The position is read now: a drag moves rows
                // without binding them again.
                short newPriority = (short) (buttonView.isChecked() ? maxCodecPriority - holder.getAdapterPosition() : 0);
                item.setPriority(newPriority);
                cfg.setCodecPriority(mCodec, type, newPriority);
            }
        });
    }

    @Override
    protected ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(getList(), i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(getList(), i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        // Returning true reports the move as accepted.
        return true;
    }

    @Override
    public void onChange() {
        // The counter drops for every row, enabled or not, so priority follows position. With a
        // top of 200 and rows on, off, on, the enabled codecs get 200 and 198.
        short currentPriority = maxCodecPriority;
        for (CodecsUtil.CodecInfo ci : getList()) {
            final Codec mCodec = ci.getCodec();
            if (ci.getPriority() > 0) {
                ci.setPriority(currentPriority);
                cfg.setCodecPriority(mCodec, type, currentPriority);
            }
            currentPriority--;
        }
    }

    @Override
    protected int getRowLayoutId() {
        return R.layout.row_codec;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.switch_codec)
        SwitchCompat switchCodec;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
