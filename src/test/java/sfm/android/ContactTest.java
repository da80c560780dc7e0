/*
 * Robolectric tests of the contact page reached from the drawer. They cover per-field validation
 * errors and sending the form to the API. They also cover the toast and navigation that follow an
 * accepted, refused, failed or late answer, checked against the messages the API server accepted
 * and the requests it logged.
 */
package sfm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

import sfm.android.fragments.ContactFragment;

public class ContactTest extends AppTestBase {

    /**
     * Finds the drawer entry by its shown label, so the label must match a menuEntries string
     * exactly.
     */
    private View openContact(MainActivity activity) {
        tapMenuEntry(activity, menuEntries(activity).indexOf("Επικοινωνία"));
        return topPage(activity).getView();
    }

    /**
     * Fills all three fields, taps send and settles, so any request the form made has finished
     * before the caller asserts.
     */
    private void send(View page, String name, String email, String message) {
        ((EditText) page.findViewById(R.id.contact_form_name)).setText(name);
        ((EditText) page.findViewById(R.id.contact_form_email)).setText(email);
        ((EditText) page.findViewById(R.id.contact_form_message)).setText(message);
        page.findViewById(R.id.contact_send_form).performClick();
        settle();
    }

    /**
     * Returns the error shown on an EditText as a String, or null when the field has none.
     */
    private static String error(View page, int field) {
        CharSequence error = ((EditText) page.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void theFormShowsAnErrorPerBadFieldAndSendsNothing() {
        MainActivity activity = launch();
        View page = openContact(activity);
        assertEquals("RadioOne 94.6", ((TextView) page.findViewById(R.id.contact_name)).getText().toString());
        assertEquals("210 0000000", ((TextView) page.findViewById(R.id.contact_phonenumber)).getText().toString());
        assertEquals("info@radio.example", ((TextView) page.findViewById(R.id.contact_email)).getText().toString());
        // Request count before any sending, so the later check looks only at requests these
        // submissions made.
        int before = api.getRequests().size();

        send(page, "", "", "");
        String required = app.getString(R.string.error_required);
        assertEquals(Arrays.asList(required, required, required),
                Arrays.asList(error(page, R.id.contact_form_name), error(page, R.id.contact_form_email), error(page, R.id.contact_form_message)));

        // Each field is filled this time, yet each is rejected with its own specific error instead
        // of the required one.
        send(page, "Νίκη", "niki@", "Γεια");
        assertEquals(app.getString(R.string.error_name_small), error(page, R.id.contact_form_name));
        assertEquals(app.getString(R.string.error_invalid_email), error(page, R.id.contact_form_email));
        assertEquals(app.getString(R.string.error_message_small), error(page, R.id.contact_form_message));
        // None of the rejected submissions reached the contact_email endpoint.
        assertTrue(api.getRequests().subList(before, api.getRequests().size()).stream().noneMatch(url -> url.contains("contact_email")));

        // An address with a dot, a plus sign, capitals and a multi-part domain passes validation
        // and the message is accepted.
        send(page, "Νίκη Παππά", "Niki.Pappa+radio@Mail.Example.co.uk", "Καλησπέρα από το Βόλο");
        assertNull(error(page, R.id.contact_form_email));
        assertTrue(api.getAcceptedMessages().contains("Καλησπέρα από το Βόλο"));
    }

    @Test
    public void goingBackWhileTheFormIsBeingSentStillGivesItsAnswer() {
        MainActivity activity = launch();
        View page = openContact(activity);
        ((EditText) page.findViewById(R.id.contact_form_name)).setText("Νίκη Παππά");
        ((EditText) page.findViewById(R.id.contact_form_email)).setText("niki@mail.example");
        ((EditText) page.findViewById(R.id.contact_form_message)).setText("Μήνυμα πριν φύγω");
        // The contact request is held 500 ms and then answered normally, so back is pressed while
        // it is still in flight.
        stationAnswersLate("contact_email", 200);
        page.findViewById(R.id.contact_send_form).performClick();
        activity.onBackPressed();
        settle();
        assertFalse(topPage(activity) instanceof ContactFragment);
        // The accepted toast still appears after the page has gone.
        assertEquals(app.getString(R.string.contactFormAccepted), latestToast());
    }

    @Test
    public void anAcceptedFormGoesBackAndARefusedOrFailedOneStays() {
        MainActivity activity = launch();
        View page = openContact(activity);
        send(page, "Νίκη Παππά", "niki@mail.example", "Καλημέρα σας από την Πάτρα");
        assertNull(error(page, R.id.contact_form_name));
        assertTrue(api.getAcceptedMessages().contains("Καλημέρα σας από την Πάτρα"));
        assertEquals(app.getString(R.string.contactFormAccepted), latestToast());
        assertFalse(topPage(activity) instanceof ContactFragment);

        // Sending the identical message a second time gets the not-accepted toast, and the page
        // stays open.
        page = openContact(activity);
        send(page, "Νίκη Παππά", "niki@mail.example", "Καλημέρα σας από την Πάτρα");
        assertEquals(app.getString(R.string.contactFormΝοτAccepted), latestToast());
        assertTrue(topPage(activity) instanceof ContactFragment);

        // the station can't be reached
        System.setProperty("http.proxyPort", "1");
        // Port 1 makes the proxy unreachable; evicting the pooled connections stops OkHttp from
        // reusing one still open to the real port.
        app.provideApiClient().connectionPool().evictAll();
        try {
            send(page, "Νίκη Παππά", "niki@mail.example", "Δεύτερο μήνυμα από την Πάτρα");
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(api.getPort()));
        }
        assertEquals(app.getString(R.string.contactFormFailure), latestToast());
        // After a failure the send button is enabled again for another try.
        assertTrue(page.findViewById(R.id.contact_send_form).isEnabled());
        assertTrue(topPage(activity) instanceof ContactFragment);
    }
}
