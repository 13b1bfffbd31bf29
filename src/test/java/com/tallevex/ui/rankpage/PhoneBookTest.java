/*
 * Checks the phone book screen: contacts come from a fake contacts provider, are matched against
 * the server, and are listed with a follow or invite button in an order set by their status.
 * Following a row changes the server's relation, and inviting opens an SMS carrying the user's
 * invite code and raises their points. A second test calls filterPhoneNumber directly to pin down
 * which numbers are kept. The check, points and text helpers read server and row state for the
 * assertions.
 */
package com.tallevex.ui.rankpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tallevex.AppTest;
import com.tallevex.R;
import com.tallevex.TestSupport;
import com.tallevex.http.api.SportApi;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.CheckMobilesResponse;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** The phone book, its number filter and its order. */
public class PhoneBookTest extends AppTest {

    /**
     * Application context used by every API helper in this class.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void contactsShowServerStatusInOrderAndFollowAndInviteWork() throws Exception {
        // The first two users are registered; the third login stays active, follows the second,
        // and is the user whose phone book is shown. The stranger is a new mobile that is never
        // registered.
        String registered = TestSupport.loginNewUser("book123").mobile;
        String followed = TestSupport.loginNewUser("book123").mobile;
        String stranger = TestSupport.newMobile();
        TestSupport.loginNewUser("book123");
        TestSupport.reply(h -> SportApi.attention(mContext, check(followed).userId, h));
        // Bonus points before the invite, used as the baseline for the +15 check.
        int points = points();
        // Eve's "12345" fails the number filter, leaving 3 rows. Bea's number is written as "+86
        // ddd-dddd-dddd" to show the filter normalising it back to 11 digits.
        String[][] contacts = {{"Cal", followed}, {"Eve", "12345"}, {"Dee", stranger},
                {"Bea", "+86 " + registered.substring(0, 3) + "-" + registered.substring(3, 7) + "-" + registered.substring(7)}};
        // Registers the fake provider under the contacts authority so the activity's contact and
        // phone queries reach it.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, provider(contacts));

        PhoneBookActivity book = Robolectric.buildActivity(PhoneBookActivity.class).setup().get();
        ListView list = book.findViewById(R.id.listview);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        // Expected order: registered but not followed (Bea, +关注), then unregistered (Dee, 邀请),
        // then already followed (Cal, 已关注). This follows status, not contact order, and Bea's
        // phone is shown filtered.
        String[][] rows = {{"Bea", registered, "+关注"}, {"Dee", stranger, "邀请"}, {"Cal", followed, "已关注"}};
        for (int i = 0; i < 3; i++) {
            // Passing a null convertView makes the adapter inflate a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], text(row, R.id.name));
            assertEquals(rows[i][1], text(row, R.id.phone));
            assertEquals(rows[i][2], text(row, R.id.btn_add));
        }

        // Clicking Bea follows her; the row turns to 已关注 and the server then reports status 3 for
        // her number.
        list.performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> text(list.getAdapter().getView(0, null, list), R.id.btn_add).equals("已关注"));
        assertEquals(3, check(registered).status);
        // Clicking Dee opens an SMS composer addressed with smsto:, whose body must include the
        // invite code the server returns for this user.
        list.performItemClick(null, 1, 0);
        TestSupport.waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
        Intent sms = shadowOf(book).getNextStartedActivity();
        assertEquals("smsto:" + stranger, sms.getDataString());
        String code = new Gson().fromJson(TestSupport.reply(h -> UserApi.getInviteCode(mContext, h)), JsonObject.class)
                .getAsJsonObject("data").get("inviteCode").getAsString();
        assertTrue(sms.getStringExtra("sms_body").contains(code));
        // The invite should credit 15 points, polled because it lands asynchronously.
        TestSupport.waitFor(() -> points() == points + 15);
    }

    @Test
    public void onlyElevenDigitNumbersStartingWithOneAreKept() {
        // Built without setup because only filterPhoneNumber is called and no lifecycle is needed.
        PhoneBookActivity book = Robolectric.buildActivity(PhoneBookActivity.class).get();
        // The assertions keep 11-digit numbers starting with 1 after removing a +86 prefix, dashes
        // and outer spaces. They reject 10 or 12 digits, a leading 2 and inner spaces.
        assertEquals("13812345678", book.filterPhoneNumber("13812345678"));
        assertEquals("15912345678", book.filterPhoneNumber("+86 159-1234-5678"));
        assertEquals("18612345678", book.filterPhoneNumber(" 186-1234-5678 "));
        assertNull(book.filterPhoneNumber("1381234567"));
        assertNull(book.filterPhoneNumber("057188886666"));
        assertNull(book.filterPhoneNumber("28612345678"));
        assertNull(book.filterPhoneNumber("138 1234 5678"));
    }

    /** The contacts provider: each row is {name, number}; a contact's id is its row index. */
    private static ContentProvider provider(String[][] contacts) {
        return new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // The contacts query returns one row per contact, using its array index as _id.
                if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                    MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name"});
                    for (int i = 0; i < contacts.length; i++) {
                        c.addRow(new Object[] {i, contacts[i][0]});
                    }
                    return c;
                }
                // Any other query is treated as a phone lookup: the digits in the selection string
                // become the contact index. For example, a selection holding id 2 yields Dee's
                // number in data1. The id must therefore appear inline in the selection, since
                // args are ignored.
                MatrixCursor c = new MatrixCursor(new String[] {"data1"});
                c.addRow(new Object[] {contacts[Integer.parseInt(selection.replaceAll("\\D", ""))][1]});
                return c;
            }

            // The remaining provider operations are inert stubs the tests never exercise.
            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        };
    }

    /**
     * Asks the server about the relation to a single mobile, sent as a one-element JSON array, and
     * returns that item with its userId and status.
     */
    private PhoneBookItem check(String mobile) {
        String json = TestSupport.reply(h -> UserApi.checkRelationByMobiles(mContext, "[\"" + mobile + "\"]", h));
        return new Gson().fromJson(json, CheckMobilesResponse.class).data.get(0);
    }

    /**
     * Reads the logged-in user's bonusPoint from the user-info response.
     */
    private int points() {
        String json = TestSupport.reply(h -> UserApi.getUserInfo(mContext, h));
        return new Gson().fromJson(json, JsonObject.class).getAsJsonObject("data").get("bonusPoint").getAsInt();
    }

    /**
     * Reads the text of a TextView inside a list row or other view.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

}
