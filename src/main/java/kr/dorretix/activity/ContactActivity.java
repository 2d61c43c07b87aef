/*
 * Shows details for one person in one of two modes chosen by the IS_RECENT extra. Recent mode is
 * keyed by the NUMBER extra: it lists past calls with that number under sticky headers, matches a
 * contact by CONTACT_ID or else by number, and offers call, message, add and edit actions. Contact
 * mode is keyed by CONTACT_ID and lists the contact's numbers, each with audio call, video call
 * and message actions. initContact fills the header and list, and runs again each time the
 * contacts editor returns, after the contacts manager reloads.
 */
package kr.dorretix.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import java.util.ArrayList;

import kr.dorretix.App;
import kr.dorretix.R;
import kr.dorretix.adapter.ListNumbersAdapter;
import kr.dorretix.adapter.RecentForContactAdapter;
import kr.dorretix.model.Contact;
import kr.dorretix.model.Recent;
import kr.dorretix.util.CallHelper;
import kr.dorretix.util.NumberUtils;
import kr.dorretix.util.RecentHelper;
import kr.dorretix.util.managers.ContactsManager;

public class ContactActivity extends AppCompatActivity {

	/**
	 * Contacts-provider id extra; an absent extra reads as -1.
	 */
	public static final String CONTACT_ID = "CONTACT_ID";
	public static final String IS_RECENT = "IS_RECENT";
	public static final String NUMBER = "NUMBER";

	@BindView(R.id.iv_avatar)
	ImageView ivAvatar;

	@BindView(R.id.tv_name)
	TextView tvName;

	@BindView(R.id.tv_number)
	TextView tvNumber;

	@BindView(R.id.b_edit)
	ImageButton bEdit;

	@BindView(R.id.toolbar_root)
	Toolbar toolbar;

	@BindView(R.id.recycle_view)
	RecyclerView recyclerView;

	/**
	 * -1 means no contact is known, and onClickEdit then inserts a new contact instead of editing
	 * one.
	 */
	private long contactId;
	private String recentNumber;
	private boolean isRecent;

	private RecentHelper recentHelper;
	private ContactsManager contactsManager;
	private StickyHeaderDecoration stickyHeaderDecoration;

	private ListNumbersAdapter numbersAdapter;
	private RecentForContactAdapter recentAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		ButterKnife.bind(this);
		initToolbar();

		contactsManager = App.getApp().getContactsManager();
		recentHelper = new RecentHelper();

		contactId = getIntent().getLongExtra(CONTACT_ID, -1);
		isRecent = getIntent().getBooleanExtra(IS_RECENT, false);

		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		Log.e("ios", "isRecent : " + isRecent);

		// recentAdapter and stickyHeaderDecoration exist only in this branch, and numbersAdapter
		// only in the other. initContact touches just the one that matches isRecent.
		if (isRecent) {
			recentNumber = getIntent().getStringExtra(NUMBER);
			recentAdapter = new RecentForContactAdapter();
			stickyHeaderDecoration = new StickyHeaderDecoration(recentAdapter);
			recyclerView.addItemDecoration(stickyHeaderDecoration);
			recyclerView.setAdapter(recentAdapter);
		} else {
			bEdit.setVisibility(View.GONE);
			numbersAdapter = new ListNumbersAdapter();
			numbersAdapter.setOnClickContact(new ListNumbersAdapter.OnClickContact() {
				@Override
				public void onAudioCall(String number) {
					// false here and true in onVideoCall separate the audio call from the video
					// call.
					CallHelper.chooseAccountForCall(ContactActivity.this, number, false);
				}

				@Override
				public void onVideoCall(String number) {
					CallHelper.chooseAccountForCall(ContactActivity.this, number, true);
				}

				@Override
				public void onMsg(String number) {
					// Opens the chat with the number exactly as listed, unlike the menu action,
					// which minifies it first.
					Intent sendMessage = new Intent(ContactActivity.this,
							ChatActivity.class);
					sendMessage.putExtra(ChatActivity.CONTACT_NUMBER,
							number);
					startActivity(sendMessage);
				}
			});
			recyclerView.setAdapter(numbersAdapter);
		}
		initContact();
	}

	private void initContact(){
		Contact contact;
		if (isRecent) {
			// Looks up by id when one was passed, otherwise by the recent number.
			if (contactId != -1) {
				contact = contactsManager.findContact(contactId);
			} else {
				contact = contactsManager.findContact(recentNumber);
			}

			tvNumber.setText(recentNumber);
			if (contact != null) {
				// A contact found by number supplies the id that onClickEdit and the edit menu
				// item use.
				if (contactId == -1) {
					contactId = contact.getId();
				}
				bEdit.setImageResource(R.drawable.ic_edit);
				tvName.setVisibility(View.VISIBLE);
				// A known contact hides the button; the add-contact icon shows only for an
				// unmatched number.
				bEdit.setVisibility(View.GONE);
			} else {
				bEdit.setImageResource(R.drawable.ic_add_contact);
				// Clears any id from the intent, so onClickEdit inserts a new contact for this
				// number.
				contactId = -1;
				tvName.setVisibility(View.GONE);
			}

			ArrayList<Recent> recentList = recentHelper.getRecentsList(recentNumber);
			// Cached headers are dropped before the new list is set, so headers from an earlier
			// list are not reused when initContact runs again.
			stickyHeaderDecoration.clearHeaderCache();
			recentAdapter.setList(recentList);
		} else {
			// A contact that is gone (a missing id, or deleted in the editor) leaves no numbers.
			contact = contactsManager.findContact(contactId);
			numbersAdapter.setList(contact != null ? contact.getNumbers() : new ArrayList<>());
			tvNumber.setVisibility(View.GONE);
		}
		// Applies to both modes.
		if (contact != null) {
			tvName.setVisibility(View.VISIBLE);
			tvName.setText(contact.getName());
			// Without an image, the avatar view is left as it was.
			if (contact.getImage() != null) {
				contactsManager.loadImageContactInfo(bitmap -> ivAvatar.setImageBitmap(bitmap),
						contact.getImage());
			}
		}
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
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		if (isRecent) {
			menuInflater.inflate(R.menu.menu_recent_info, menu);
		} else {
			menuInflater.inflate(R.menu.menu_contact_info, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				super.onBackPressed();
				return true;
			case R.id.audio_call:
				// Call and message menu items use the minified recent number.
				CallHelper.chooseAccountForCall(this, NumberUtils.minifyNumber(recentNumber), false);
				return true;
			case R.id.video_call:
				CallHelper.chooseAccountForCall(this, NumberUtils.minifyNumber(recentNumber), true);
				return true;
			case R.id.msg:
				String number = NumberUtils.minifyNumber(recentNumber);
				Intent sendMessage = new Intent(ContactActivity.this, ChatActivity.class);
				sendMessage.putExtra(ChatActivity.CONTACT_NUMBER, number);
				startActivity(sendMessage);
				return true;
			case R.id.edit:
				Intent intent = new Intent(Intent.ACTION_EDIT);
				Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
				intent.setData(contactUri);
				startActivityForResult(intent, 1);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * With an id of -1, the button opens a new-contact form prefilled with the recent number; any
	 * other id opens the system editor on that contact. Both use request code 1, and
	 * onActivityResult reloads either way.
	 */
	@OnClick(R.id.b_edit)
	public void onClickEdit() {
		if (contactId == -1) {
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

			intent.putExtra(ContactsContract.Intents.Insert.PHONE, recentNumber);
			// Asks the contacts editor to finish after saving, so control comes back here.
			intent.putExtra("finishActivityOnSaveCompleted", true);
			startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent(Intent.ACTION_EDIT);
			Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
			intent.setData(contactUri);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Every result reloads the contacts manager and redraws, whatever the request or result code,
	 * so a cancelled edit still refreshes the screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		contactsManager.initialize();
		initContact();
	}
}
