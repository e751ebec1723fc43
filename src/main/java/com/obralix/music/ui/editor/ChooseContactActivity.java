/*
 * Lists device contacts, filterable by name, and on a tap stores the intent's data URI as that
 * contact's custom ringtone, then closes. onCreate binds the views and checks contacts
 * permissions. Once they are granted, initContactList builds a SimpleCursorAdapter over
 * queryContacts, and each change in the search box replaces its cursor with a filtered query. A
 * tap moves the shared adapter cursor to the tapped row, and setRingtoneForContact reads the id
 * and name at that position before writing. simpleCursorAdapter stays null until the list is set
 * up, and every handler that uses it checks for that first.
 */
package com.obralix.music.ui.editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.ToastUtils;
import com.obralix.music.R;

public class ChooseContactActivity extends BaseActivity {

  @BindView(R.id.search_filter)
  AutoCompleteTextView mEditText;
  @BindView(R.id.layout_search)
  LinearLayout mLayoutSearch;
  @BindView(R.id.btn_delete)
  ImageView mDeleteBtn;
  @BindView(R.id.toolbar_contact)
  Toolbar mToolbar;
  @BindView(R.id.list)
  ListView mListView;

  private SimpleCursorAdapter simpleCursorAdapter;
  /**
   * Ringtone URI from the launching intent; it is written as a string into the contact's
   * CUSTOM_RINGTONE.
   */
  private Uri dataUri;

  @Override
  @SuppressLint("CutPasteId")
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_choose_contact);
    setTitle(R.string.choose_contact_title);
    // If the intent carries no data, setRingtoneForContact does nothing, so tapping a contact neither updates
    // nor closes.
    dataUri = getIntent().getData();

    ButterKnife.bind(this);
    applyTheme(findViewById(R.id.container));
    setSupportActionBar(mToolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(R.string.choose_contact_title);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // The permission check runs last, after the views are bound, because an already granted
    // permission builds the adapter on mListView straight away.
    checkContactsPermission();
  }


  private boolean hasContactsContract() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
  }

  /**
   * Both the query and the update use this base URI: from API level ECLAIR up it is the parsed
   * contacts URI, below that the ContactsContract constant.
   */
  private Uri contactsUri() {
    Uri contacts;
    if (hasContactsContract()) {
      contacts = Uri.parse("content://com.android.contacts/contacts");
    } else {
      contacts = ContactsContract.Contacts.CONTENT_URI;
    }
    return contacts;
  }

  private void setRingtoneForContact() {
    if (simpleCursorAdapter == null || dataUri == null) {
      return;
    }
    // The cursor's current row is the contact to update; onContactItemClick positions it before
    // calling here.
    Cursor currentCursor = simpleCursorAdapter.getCursor();
    String idKey = "_id";
    String contactId = currentCursor.getString(currentCursor.getColumnIndexOrThrow(idKey));
    String displayName = currentCursor.getString(currentCursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
    Uri uri = Uri.withAppendedPath(contactsUri(), contactId);
    ContentValues values = new ContentValues();
    values.put(Contacts.CUSTOM_RINGTONE, dataUri.toString());
    getContentResolver().update(uri, values, null, null);
    ToastUtils.showToast(this, getString(R.string.ringtone_set_for) + " " + displayName);
    finish();
  }

  /**
   * Returns all contacts when filter is null or empty, and otherwise those whose name contains it
   * anywhere: "ann" becomes the LIKE argument "%ann%". Starred contacts come first, then rows by
   * times contacted and by last contact time, both descending, then by name ascending. The
   * projection includes _id, which the cursor adapter needs, along with the three columns the row
   * layout binds.
   */
  private Cursor queryContacts(String filter) {
    String idColumn = "_id";
    String nameColumn = "display_name";
    String ringtoneColumn = "custom_ringtone";
    String starredColumn = "starred";
    String timesContactedColumn = "times_contacted";
    String lastContactedColumn = "last_time_contacted";
    String selection;
    String[] selectionArgs;
    if (filter != null && filter.length() > 0) {
      // The search text is passed as an argument so it cannot alter the query
      selection = "(DISPLAY_NAME LIKE ?)";
      selectionArgs = new String[]{"%" + filter + "%"};
    } else {
      selection = null;
      selectionArgs = null;
    }

    return getContentResolver().query(contactsUri(), new String[]{
            idColumn, ringtoneColumn, nameColumn, lastContactedColumn, starredColumn, timesContactedColumn},
            selection, selectionArgs, "STARRED DESC, TIMES_CONTACTED DESC, LAST_TIME_CONTACTED DESC, DISPLAY_NAME ASC");
  }

  @OnTextChanged(R.id.search_filter)
  public void onTextChanged(CharSequence text, int start, int before, int count) {
    if (text.length() > 0) {
      mDeleteBtn.setVisibility(View.VISIBLE);
    } else {
      mDeleteBtn.setVisibility(View.GONE);
    }
  }

  @OnTextChanged(R.id.search_filter)
  public void afterTextChanged(Editable text) {
    // The binding calls this from onTextChanged on each edit, so every keystroke runs a new query,
    // and changeCursor closes the previous cursor. It does nothing before the list is set up. An
    // empty result shows a toast each time.
    if (simpleCursorAdapter != null) {
      Cursor cursor = this.queryContacts(text.toString());
      simpleCursorAdapter.changeCursor(cursor);
      if (simpleCursorAdapter.getCount() == 0) {
        ToastUtils.showToast(this, R.string.no_contacts_found);
      }
    }
  }

  @OnClick(R.id.btn_delete)
  public void onClick(View view) {
    if (view.getId() == R.id.btn_delete) {
      // Clearing the text fires the watcher, which hides this button and requeries with an empty
      // filter, so the full list comes back.
      mEditText.setText("");
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Only the adapter's current cursor is left to close, because changeCursor closed each earlier
    // one when it replaced it.
    if (simpleCursorAdapter != null) {
      Cursor cursor = simpleCursorAdapter.getCursor();
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_choose_contact, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_search) {
      // The search bar toggles. Hiding it also hides the keyboard, and showing it focuses the
      // field and toggles the keyboard on.
      if (mLayoutSearch.isShown()) {
        mLayoutSearch.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
      } else {
        mLayoutSearch.setVisibility(View.VISIBLE);
        mEditText.requestFocus();
        final InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  private void initContactList() {
    try {
      // The initial empty filter loads every contact. The from and to arrays pair by index:
      // custom_ringtone goes to the ringtone icon, starred to the star and display_name to the
      // name text.
      simpleCursorAdapter = new SimpleCursorAdapter(this, R.layout.item_contact_row, queryContacts(""),
              new String[]{"custom_ringtone", "starred", "display_name"},
              new int[]{R.id.row_ringtone, R.id.row_starred, R.id.row_display_name}, 0);
      simpleCursorAdapter.setViewBinder((view, cursor, columnIndex) -> bindContactColumn(view, cursor, columnIndex));
      mListView.setAdapter(simpleCursorAdapter);
      mListView.setOnItemClickListener(this::onContactItemClick);
    } catch (SecurityException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returning true tells the adapter the column is handled here and skips the default binding. The
   * ringtone icon shows only for a custom_ringtone value and the star only for a starred contact
   * (rows are reused, so both are set either way); display_name falls through to normal text
   * binding.
   */
  private static boolean bindContactColumn(View view, Cursor cursor, int columnIndex) {
    String columnName = cursor.getColumnName(columnIndex);
    String value = cursor.getString(columnIndex);

    if (columnName.equals("custom_ringtone")) {
      view.setVisibility(value != null && value.length() > 0 ? View.VISIBLE : View.GONE);
      return true;
    } else if (columnName.equals("starred")) {
      view.setVisibility("1".equals(value) ? View.VISIBLE : View.GONE);
      return true;
    }
    return false;
  }

  private void onContactItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The adapter's cursor sits on the last bound row, not the clicked one
    if (simpleCursorAdapter != null && simpleCursorAdapter.getCursor() != null) {
      simpleCursorAdapter.getCursor().moveToPosition(position);
    }
    setRingtoneForContact();
  }

  /**
   * On API 23 and up, both contacts permissions are needed: reading fills the list and writing
   * stores the ringtone. If either is not granted, both are requested under request code 9992,
   * which onRequestPermissionsResult matches; the two branches make the same request. On older
   * versions, or when both are already granted, the list is built at once.
   */
  public void checkContactsPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
              || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
          requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 9992);
        } else {
          ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 9992);
        }
      } else {
        initContactList();
      }
    } else {
      initContactList();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 9992:
        // Only the first result is checked, and it belongs to READ_CONTACTS because that comes
        // first in the requested array. An empty array, as after an interrupted request, counts as
        // denied.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          initContactList();
        } else {
          ToastUtils.showToast(this, R.string.contacts_permission_denied);
        }
        break;

      default:
        break;
    }
  }

}
