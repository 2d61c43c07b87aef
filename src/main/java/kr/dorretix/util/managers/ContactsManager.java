/*
 * Builds an in-memory list of device contacts, merging phone numbers under one entry per chosen
 * name, sorting it with a Korean primary-strength collator and giving each entry the index where
 * its first-character group starts. Searches and lookups by number or id then scan that list, so
 * they see device contacts only after initialize has run with READ_CONTACTS granted; otherwise the
 * list stays empty. Photo loading runs on AsyncTask's thread pool and delivers bitmaps on the main
 * thread. Only the small thumbnails are cached, in a synchronized map keyed by URI and shared
 * across tasks.
 */
package kr.dorretix.util.managers;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;

import com.github.tamir7.contacts.Contacts;
import com.github.tamir7.contacts.PhoneNumber;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.dorretix.App;
import kr.dorretix.model.Contact;
import kr.dorretix.model.ContactFull;
import kr.dorretix.util.BitmapUtils;
import kr.dorretix.util.NumberUtils;
import kr.dorretix.util.PermissionUtil;
import kr.dorretix.util.interfaces.OnBitmapReady;

public class ContactsManager {

	/**
	 * Replaced on every initialize; entries are unique by exact name because addNumber merges on
	 * name equality.
	 */
	private ArrayList<Contact> contacts;
	/**
	 * Synchronized because several loadImage tasks may read and write it at once on pool threads;
	 * only loadImage fills it.
	 */
	private Map<String, Bitmap> images;
	private Context context;

	public ContactsManager(Context context) {
		this.context = context;
		contacts = new ArrayList<>();
		images = Collections.synchronizedMap(new HashMap<>());
	}

	/**
	 * The name used is the first non-empty one of display, given, family and company name, and
	 * contacts with none are skipped. Because numbers are merged by name, two device contacts
	 * sharing a name become one Contact that keeps the first id and the first non-null photo.
	 */
	public void initialize() {
		contacts = new ArrayList<>();
		Contacts.initialize(context);
		if (PermissionUtil.checkPermission(context, Manifest.permission.READ_CONTACTS)) {
			List<com.github.tamir7.contacts.Contact> list = Contacts.getQuery().find();
			String preName;
			String name;
			String image;
			long id;
			for (com.github.tamir7.contacts.Contact c : list) {
				preName = null;
				name = c.getDisplayName();
				if ((name != null && !name.isEmpty())) {
					preName = name;
				} else if (((name = c.getGivenName()) != null) && !name.isEmpty()) {
					preName = name;
				} else if (((name = c.getFamilyName()) != null) && !name.isEmpty()) {
					preName = name;
				} else if (((name = c.getCompanyName()) != null) && !name.isEmpty()) {
					preName = name;
				}

				if ((preName != null) && !preName.isEmpty()) {
					id = c.getId();
					image = c.getPhotoUri();
					for (PhoneNumber phoneNumber : c.getPhoneNumbers()) {
						addNumber(preName, NumberUtils.minifyNumber(phoneNumber.getNumber()), image, id, fromValue(phoneNumber.getType()));
					}
				}
			}
			// PRIMARY strength ignores case and accent differences when ordering names.
			Collator sCollator = Collator.getInstance(Locale.KOREA);
			sCollator.setStrength(Collator.PRIMARY);
			Collections.sort(contacts, (l, r) -> {
				String lStr = l.getName();
				String rStr = r.getName();
				return sCollator.compare(lStr, rStr);
			});
			// Header indexes rely on the sorted order, so this must follow the sort.
			initializeHeaderPosition();
		}
	}

	/**
	 * Maps library phone types to the contacts provider's type codes. Any type not listed falls
	 * back to HOME.
	 */
	static int fromValue(PhoneNumber.Type type) {
		// A null type throws NullPointerException, since equals is called on it.
		if (type.equals(PhoneNumber.Type.CUSTOM)) return Phone.TYPE_CUSTOM;
		if (type.equals(PhoneNumber.Type.HOME)) return Phone.TYPE_HOME;
		if (type.equals(PhoneNumber.Type.MOBILE)) return Phone.TYPE_MOBILE;
		if (type.equals(PhoneNumber.Type.WORK)) return Phone.TYPE_WORK;
		if (type.equals(PhoneNumber.Type.WORK_MOBILE)) return Phone.TYPE_WORK_MOBILE;
		return Phone.TYPE_HOME;
	}

	/**
	 * Linear scan per number, so building the list grows quadratically with contact count; a later
	 * photo only fills in when the existing entry has none.
	 */
	private void addNumber(String name, String number, String image, long id, int type) {
		for (Contact contact : contacts) {
			if (contact.getName().equals(name)) {
				contact.addNumber(type, number);
				if ((contact.getImage() == null) && (image != null)) {
					contact.setImage(image);
				}
				return;
			}
		}
		contacts.add(new Contact(id, name, image, type, number));
	}

	/**
	 * Same merge-by-name behaviour as addNumber.
	 */
	private void addKisan(String name, String number, String image, long id, int type) {
		for (Contact contact : contacts) {
			if (contact.getName().equals(name)) {
				contact.addNumber(type, number);
				if ((contact.getImage() == null) && (image != null)) {
					contact.setImage(image);
				}
				return;
			}
		}
		contacts.add(new Contact(id, name, image, type, number));
	}

	/**
	 * Sorted names "Alex", "Anna", "Bob", "9lives" get 0, 0, 2, 3: a run of equal first characters
	 * shares the index of its first member, and any non-letter start groups under "#". Names are
	 * never empty here because initialize skips empty ones, so charAt(0) is in range.
	 */
	private void initializeHeaderPosition() {
		String s = "";
		int position = 0;
		int index = 0;
		for (Contact contact : contacts) {
			String ss;
			char c = contact.getName().charAt(0);
			if (!Character.isLetter(c)) {
				ss = "#";
			} else {
				ss = String.valueOf(c);
			}
			// each contact points to the first position of its letter group
			if (!s.equals(ss)) {
				s = ss;
				index = position;
			}
			contact.setHeaderPosition(index);
			position++;
		}
	}

	/**
	 * Returns the internal list itself, so callers see later rebuilds only if they fetch again.
	 */
	public ArrayList<Contact> getContacts() {
		return contacts;
	}

	/**
	 * Flattens to one row per number: a contact with two numbers yields two ContactFull entries
	 * sharing id, name and image.
	 */
	public ArrayList<ContactFull> getContactsFull() {
		ArrayList<ContactFull> list = new ArrayList<>();
		for (Contact c : contacts) {
			for (Contact.Number number : c.getNumbers()) {
				list.add(new ContactFull(c.getId(), c.getName(), number.getNumber(), c.getImage()));
			}
		}
		return list;
	}
	/**
	 * Rebuilds the flattened list on each call; the name matches case-insensitively, while the
	 * number is matched as a plain substring of the stored form.
	 */
	public ArrayList<ContactFull> getContactsFullByQuery(String query) {
		if (query == null || query.length() == 0) {
			return getContactsFull();
		}
		ArrayList<ContactFull> list = new ArrayList<>();
		query = query.toLowerCase();
		for (ContactFull contact : getContactsFull()) {
			if (contact.getName().toLowerCase().contains(query)) {
				list.add(contact);
			} else if(contact.getNumber().contains(query)) {
				list.add(contact);
			}
		}
		return list;
	}

	/**
	 * An empty or null query returns the internal list itself, not a copy. The labelled continue
	 * stops at the first matching number, so each contact is added at most once.
	 */
	public ArrayList<Contact> getContactsByQuery(String query) {
		if (query == null || query.length() == 0) {
			return contacts;
		}
		ArrayList<Contact> list = new ArrayList<>();
		query = query.toLowerCase();
		loop:
		for (Contact contact : contacts) {
			if (contact.getName().toLowerCase().contains(query)) {
				list.add(contact);
			} else {
				for (Contact.Number number : contact.getNumbers()) {
					if (number.getNumber().contains(query)) {
						list.add(contact);
						continue loop;
					}
				}
			}
		}
		return list;
	}

	/**
	 * A cache hit skips decoding; otherwise the image is scaled to a DP_55 square and cropped
	 * before caching. DP_55 comes from DisplayManager.setScreenSize, which must have run first.
	 * Failures return null, are not cached and so are retried on the next call, and the callback
	 * is skipped.
	 */
	public void loadImage(OnBitmapReady onBitmapReady, final String uri) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... voids) {
				// The check and the later put are separate steps, so two concurrent requests for
				// one URI may both decode; the last put wins.
				if (images.containsKey(uri)) {
					return images.get(uri);
				} else {
					Bitmap bitmap;
					try {
						bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(uri));
						if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
							return null;
						}
						App.log("crash " + bitmap.getWidth() + " " + bitmap.getHeight() + " " + DisplayManager.DP_55);
						bitmap = Bitmap.createScaledBitmap(bitmap, DisplayManager.DP_55, DisplayManager.DP_55, true);
						bitmap = BitmapUtils.getCroppedBitmap(bitmap, DisplayManager.DP_55);
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
					images.put(uri, bitmap);
					return bitmap;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				super.onPostExecute(bitmap);
				if (bitmap != null) {
					onBitmapReady.ready(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Delivers the image at its decoded size, with no scaling, cropping or caching, so each call
	 * decodes again.
	 */
	public void loadImageContactInfo(OnBitmapReady onBitmapReady, final String uri) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... voids) {

				Bitmap bitmap;
				try {
					bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(uri));
					if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
						return null;
					}
				} catch (IOException e) {
					bitmap = null;
					e.printStackTrace();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				super.onPostExecute(bitmap);
				if (bitmap != null) {
					onBitmapReady.ready(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Like loadImage but at the DP_150 size and without caching.
	 */
	public void loadCallImage(OnBitmapReady onBitmapReady, final String uri) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... voids) {

				Bitmap bitmap;
				try {
					bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(uri));
					if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
						return null;
					}
					bitmap = Bitmap.createScaledBitmap(bitmap, DisplayManager.DP_150, DisplayManager.DP_150, true);
					bitmap = BitmapUtils.getCroppedBitmap(bitmap, DisplayManager.DP_150);
				} catch (IOException e) {
					bitmap = null;
					e.printStackTrace();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				super.onPostExecute(bitmap);
				if (bitmap != null) {
					onBitmapReady.ready(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public Contact findContact(String number) {
		if (this.contacts == null) {
			initialize();
		}
		// Both sides go through minifyPhoneNumber, so differently formatted forms of one number
		// compare equal; the first match in sorted order wins.
		number = NumberUtils.minifyPhoneNumber(number);
		for (Contact contact : contacts) {
			for (Contact.Number n : contact.getNumbers()) {
				if (NumberUtils.minifyPhoneNumber(n.getNumber()).equals(number)) {
					return contact;
				}
			}
		}
		return null;
	}

	/**
	 * Merged contacts keep only their first id, so ids of other device contacts folded into them
	 * return null.
	 */
	public Contact findContact(long id) {
		if (this.contacts == null) {
			initialize();
		}
		for (Contact contact : contacts) {
			if (contact.getId() == id) {
				return contact;
			}
		}
		return null;
	}

	/**
	 * "john  smith" gives "JS", "kim" gives "KI" and "a" gives "A"; only the first two words
	 * count. An empty or all-space name splits to one empty string, and substring(0, 1) then
	 * throws StringIndexOutOfBoundsException.
	 */
	public static String getIconText(String name) {
		String temp = "";

		String[] spaces = name.trim().split(" +");
		if (spaces.length == 1) {
			if (spaces[0].length() > 1)
				temp = spaces[0].substring(0, 2).toUpperCase();
			else
				temp = spaces[0].substring(0, 1).toUpperCase();
		} else {
			temp = (spaces[0].charAt(0) + "") + (spaces[1].charAt(0) + "");
			temp = temp.toUpperCase();
		}

		return temp;
	}
}
