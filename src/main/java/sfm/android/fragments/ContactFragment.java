/*
 * Shows contact details fetched from the API together with a form that posts a name, email and
 * message. One static instance is reused, and its view is built once and returned again by later
 * onCreateView calls. getContent stores the details, and updateContent fills the text views and
 * reveals the view, which stays hidden until then. A click detaches the button's listener and
 * validates the fields. Invalid input reattaches it; valid input disables the button, shows the
 * waiting indicator and posts the form, and both outcomes restore the button.
 */
package sfm.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sfm.android.Anim;
import sfm.android.R;
import sfm.android.model.ContactDetailsItem;
import sfm.android.model.ContactFormResponse;
import sfm.android.model.SMenu;
import sfm.android.util.Util;

/**
 * Μια οθόνη στοιχείων επικοινωνίας (περιεχόμενο)
 *
 */
public class ContactFragment extends BaseFragment implements View.OnClickListener {

  private static ContactFragment instance;
  ViewGroup contactView;
  TextView sendButton;
  TextView nameView, phoneView, faxView, emailView;
  EditText nameInput, emailInput, messageInput;
  /**
   * Details from the API; only entries with a non-null name are shown.
   */
  public List<ContactDetailsItem> contactDetails;
  private SMenu item;
  private String categoryIdForOtherArticles;

  public static ContactFragment getInstance(SMenu item) {
    if (instance == null) {
      instance = new ContactFragment();
    }
    instance.item = item;

    instance.setTitle(item);
    return instance;
  }

  private void updateContent() {

     if (contactDetails == null) {
       return;
     }
    // Each entry with a name overwrites the text views, so the last such entry is what remains
    // shown.
    for (ContactDetailsItem cd : contactDetails) {
      if (cd.getName() != null) {
        phoneView.setText(cd.getPhonenumber());
        faxView.setText(cd.getFax());
        emailView.setText(cd.getEmail());
        nameView.setText(cd.getName());
      }
    }
    // The view stays GONE from onCreateView until details have arrived.
    contactView.setVisibility(View.VISIBLE);
  }

  public void getContent() {

    Util.log("------------------- getContent() --------------------");
    app.apiService.getContactDetails().enqueue(new Callback<List<ContactDetailsItem>>() {
      @Override
      public void onFailure(Call<List<ContactDetailsItem>> call, Throwable t) {
        Util.makeToast(R.string.check_your_connection);
        onContentRefreshed();
      }

      @Override
      public void onResponse(Call<List<ContactDetailsItem>> call,
          Response<List<ContactDetailsItem>> response) {

        if (!isNormalResponse(response)) {
          return;
        }
        contactDetails = response.body();
        updateContent();
        onContentRefreshed();
      }
    });
  }

  @Override
  public boolean isRefreshEnabled() {
    return false;
  }

  @Override
  public void onClick(View view) {
    if (app != null) {
      app.analyticsLogEvent("In-page controls", "Πατήθηκε η Αποστολή φόρμας επικοινωνίας");
    }
    // Detaching the listener before validation stops a double tap from starting a second send.
    sendButton.setOnClickListener(null);
    sendForm();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    context = container.getContext();
    // A view that was already built is returned as is, keeping its inputs and loaded details.
    if (contactView != null) {
      return contactView;
    }
    contactView = (ViewGroup) inflater.inflate(R.layout.fragment_contact, container, false);
    contactView.setAnimation(Anim.getAnim(1));
    nameView = contactView.findViewById(R.id.contact_name);
    phoneView = contactView.findViewById(R.id.contact_phonenumber);
    faxView = contactView.findViewById(R.id.contact_faxnumber);
    emailView = contactView.findViewById(R.id.contact_email);

    nameInput = contactView.findViewById(R.id.contact_form_name);
    emailInput = contactView.findViewById(R.id.contact_form_email);
    messageInput = contactView.findViewById(R.id.contact_form_message);
    sendButton = contactView.findViewById(R.id.contact_send_form);
    sendButton.setOnClickListener(this);
    contactView.setVisibility(View.GONE);

    onRefresh();
    return contactView;
  }

  @Override
  public void onRefresh() {
    if (contactView == null) {
      return;
    }
    getContent();
  }

  public void sendForm() {

    // Reset errors.
    nameInput.setError(null);
    emailInput.setError(null);
    messageInput.setError(null);

    String name = nameInput.getText().toString();
    String email = emailInput.getText().toString();
    String message = messageInput.getText().toString();

    boolean hasError = false;

    // Name: empty text gives "required", and fewer than 5 characters gives "too short"; "abcd" (4)
    // fails and "abcde" passes.
    if (name.equals("") || name.length() <= 0) {
      nameInput.setError(getString(R.string.error_required));
      hasError = true;
    } else if (name.length() < 5) {
      nameInput.setError(getString(R.string.error_name_small));
      hasError = true;
    }

    if (email.equals("") || email.length() <= 0) {
      emailInput.setError(getString(R.string.error_required));
      hasError = true;
    } else if (validateEmail(email).equals(false)) {
      emailInput.setError(getString(R.string.error_invalid_email));
      hasError = true;
    }

    if (message.equals("") || message.length() <= 0) {
      messageInput.setError(getString(R.string.error_required));
      hasError = true;
    } else if (message.length() < 5) {
      messageInput.setError(getString(R.string.error_message_small));
      hasError = true;
    }

    if (hasError) {
      // Reattaching the listener lets the user correct the fields and try again.
      sendButton.setOnClickListener(this);

    } else {


      sendButton.setOnClickListener(null);
      showWaitingIndicator();
      // The button is also disabled, so it stays inert until the callback restores it.
      contactView.findViewById(R.id.contact_send_form).setEnabled(false);
      app.removeIdFromCache("contact_email");
      if (app != null) {
        app.analyticsLogEvent("In-page controls", "Ζητήθηκε η αποστολή της φόρμας επικοινωνίας");
      }
      app.apiService.sendContactForm(name, email, message)
          .enqueue(new Callback<ContactFormResponse>() {

            @Override
            public void onFailure(Call<ContactFormResponse> call, Throwable t) {

              hideWaitingIndicator();
              contactView.findViewById(R.id.contact_send_form).setEnabled(true);
              sendButton.setOnClickListener(ContactFragment.this);
              Util.makeToast(R.string.contactFormFailure);
            }

            @Override
            public void onResponse(Call<ContactFormResponse> call,
                Response<ContactFormResponse> response) {

              if (!isNormalResponse(response)) {
                // isNormalResponse has already shown a connection toast; onFailure then restores
                // the button and adds the failure toast.
                onFailure(call, null);
                return;
              }
              hideWaitingIndicator();
              contactView.findViewById(R.id.contact_send_form).setEnabled(true);
              sendButton.setOnClickListener(ContactFragment.this);
              // The server's sent flag decides both the toast and whether the screen closes.
              boolean sent = response.body().isSent();
              Util.makeToast(sent ? R.string.contactFormAccepted : R.string.contactFormΝοτAccepted);

              if (sent) {

                if (app != null) {
                  app.analyticsLogEvent("In-page controls",
                      "Ολοκληρώθηκε η αποστολή της φόρμας επικοινωνίας");
                }
                // A successful send closes the screen through back navigation, unless the user
                // has already left it.
                if (isAdded()) {
                  getActivity().onBackPressed();
                }
              }
            }
          });
    }
  }

  public Boolean validateEmail(String email) {

    return email.matches("[a-zA-Z0-9._%+-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+") && email.length() > 0;
  }
}
