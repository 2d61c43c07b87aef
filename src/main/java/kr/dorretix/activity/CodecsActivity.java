/*
 * Lists either the audio or the video codecs of the phone SDK, with rows that can be reordered by
 * dragging. The TYPE_CODEC extra picks the set: KEY_AUDIO or a missing extra loads audio codecs,
 * and any other value loads video codecs, with the heading set to match. The list goes to a
 * CodecsAdapter built with the SDK config. An ItemTouchHelper driven by a DragHelperCallback on
 * that adapter wires drag gestures to it. The up arrow acts as back.
 */
package kr.dorretix.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import kr.dorretix.App;
import kr.dorretix.R;
import kr.dorretix.adapter.CodecsAdapter;
import kr.dorretix.util.CodecsUtil;
import kr.dorretix.util.DragHelperCallback;

import org.welrivel.sdk.AbtoPhone;
import org.welrivel.sdk.AbtoPhoneCfg;

public class CodecsActivity extends AppCompatActivity {

	private App app;

	/**
	 * Intent extra key whose value is KEY_AUDIO or KEY_VIDEO.
	 */
	public static final String TYPE_CODEC = "TYPE_CODEC";
	public static final int KEY_AUDIO = 101;
	public static final int KEY_VIDEO = 102;

	@BindView(R.id.toolbar_root)
	Toolbar toolbar;
	@BindView(R.id.rv_codecs)
	RecyclerView rvCodecs;
	@BindView(R.id.tv_title)
	TextView title;

	private CodecsAdapter codecsAdapter;
	private ItemTouchHelper itemTouchHelper;
	private AbtoPhone abtoPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_codecs);
		ButterKnife.bind(this);
		initToolbar();

		app = App.getApp();
		abtoPhone = app.getAbtoPhone();
		AbtoPhoneCfg config = abtoPhone.getConfig();

		// Fixed size means changes to the items do not resize the RecyclerView itself.
		rvCodecs.setHasFixedSize(true);
		rvCodecs.setLayoutManager(new LinearLayoutManager(this));

		ArrayList<CodecsUtil.CodecInfo> codecs;

		// The default is KEY_AUDIO, so an intent without the extra shows audio codecs. 102 or any
		// other value shows video codecs.
		if (getIntent().getIntExtra(TYPE_CODEC, KEY_AUDIO) == KEY_AUDIO) {
			codecs = CodecsUtil.getAudioCodecs(abtoPhone);
			title.setText(R.string.audio_codecs);
		} else {
			codecs = CodecsUtil.getVideoCodecs(abtoPhone);
			title.setText(R.string.video_codecs);
		}

		for (CodecsUtil.CodecInfo codec : codecs) {
			// Debug log of each codec's name and priority under the tag CodecsActivity.
			Log.d("CodecsActivity", codec.getCodec().getName() + " " + codec.getPriority());
		}

		codecsAdapter = new CodecsAdapter(config, codecs, true);
		rvCodecs.setAdapter(codecsAdapter);

		// The callback is built on the same adapter instance the list shows, so drags act on the
		// displayed rows.
		DragHelperCallback callback = new DragHelperCallback(codecsAdapter);
		itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(rvCodecs);
	}

	private void initToolbar(){
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setTitle("");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow behaves as the back button.
				super.onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
