/*
 * A dialog that sends a contact message. The user types an email address and some text; both are
 * checked, then posted to a web service together with the device model, the Android release and a
 * fixed app version. setupDialog inflates the layout and binds the views, and setupListeners then
 * wires the close image and the send button, so setupDialog has to run first or the fields are
 * null. The request runs asynchronously. The dialog closes only on a successful HTTP response.
 * Error responses and failures show an alert and leave the dialog open for another try.
 */
package it.h3g.myphone.layout.contattaci;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaredrummler.android.device.DeviceName;

import it.h3g.myphone.R;
import it.h3g.myphone.Utility;
import it.h3g.myphone.layout.GenericDialog;
import it.h3g.myphone.net.ContactAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ContattaciDialog  extends GenericDialog
{
    @BindView (R.id.image_chiudi) ImageView imageChiudi;
    @BindView (R.id.text_mail) EditText textMail;
    @BindView (R.id.text_messaggio) EditText textMessaggio;
    @BindView (R.id.button_invia) Button buttonInvia;


    public ContattaciDialog(Context context)
    {
        super(context);
    }

    @Override
    public void setupDialog()
    {
        super.setupDialog();
        this.setContentView(R.layout.contattaci_dialog);
        // bind(this) looks the views up in the dialog's content, so it must come after
        // setContentView.
        ButterKnife.bind(this);
    }

    @Override
    public void setupListeners()
    {
        super.setupListeners();
        this.imageChiudi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                buttonChiudi();
            }
        });
        this.buttonInvia.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                buttonInvia();
            }
        });
    }

    // event listeners

    private void buttonInvia()
    {
        if(this.checkUserInput())
        {
            this.sendRequest();
        }
    }

    private void buttonChiudi()
    {
        // Any non-blank text in either field counts as unsaved input. Whitespace alone does not,
        // so fields holding only spaces close without asking.
        boolean mostra = false;
        if(textMail.getText().toString().trim().length() > 0)
            mostra = true;
        if(textMessaggio.getText().toString().trim().length() > 0)
            mostra = true;

        if(mostra)
        {
            // The negative button has no listener, so "no" closes only the confirmation and leaves
            // this dialog open.
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.drawer_contattaci)
                    .setPositiveButton(getContext().getString(R.string.title_si), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dismiss();
                        }
                    })
                    .setNegativeButton(getContext().getString(R.string.title_no), null)
                    .show();
        }
        else
        {
            dismiss();
        }
    }

    // gestisce richiesta web

    private boolean checkUserInput()
    {
        // The mail is checked first, so only one toast appears even when both inputs are bad.
        // Example: a valid address with the message " ciao " (4 characters after trim) fails the
        // 10-character minimum, while a message of exactly 10 characters passes.
        boolean result = false;

        String mail = this.textMail.getText().toString().trim();
        String messaggio = this.textMessaggio.getText().toString().trim();

        if(!Utility.isMailValid(mail))
        {
            Toast.makeText(getContext(), R.string.alert_mail_errore, Toast.LENGTH_SHORT).show();
        }
        else if(messaggio.length() < 10)
        {
            Toast.makeText(getContext(), R.string.alert_messaggio_errore, Toast.LENGTH_SHORT).show();
        }
        else
        {
            result = true;
        }

        return result;
    }

    private void sendRequest()
    {
        String mail = this.textMail.getText().toString().trim();
        String message = this.textMessaggio.getText().toString().trim();
        String modello = DeviceName.getDeviceName();
        String osVersion = Build.VERSION.RELEASE;
        // The version sent to the server is this fixed string; it is not read from the installed
        // package.
        String appVersion = "1.0.3";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("contact.url", "https://203.0.113.10/~MyPhone/API/v1/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ContactAPI contactAPI = retrofit.create(ContactAPI.class);

        // enqueue runs the request off the calling thread. On Android, Retrofit delivers the
        // callbacks on the main thread, so the alerts and dismiss can be called directly.
        Call<Void> call = contactAPI.sendRequest(mail, message, modello, osVersion, appVersion);
        call.enqueue(new Callback<Void>()
        {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response)
            {
                // isSuccessful means a status code from 200 to 299. Any other HTTP status arrives
                // here, not in onFailure.
                if(response.isSuccessful())
                {
                    Utility.quickAlertDialog(getContext(), R.string.alert_chiamata_ok);
                    dismiss();
                }
                else
                {
                    Utility.quickAlertDialog(getContext(), R.string.alert_chiamata_errore);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t)
            {
                // Reached when no HTTP response is obtained, for example on a network error. The
                // dialog stays open.
                Utility.quickAlertDialog(getContext(), R.string.alert_chiamata_errore);
            }
        });
    }
}
