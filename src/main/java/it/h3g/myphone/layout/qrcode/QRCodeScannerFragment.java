/*
 * Scans QR codes with the camera and acts on what it reads. Once the view exists it asks for
 * camera permission: a grant starts continuous decoding, and a denial offers a retry or goes back.
 * Each decoded text takes one of three paths: a valid URL opens a web view fragment, vCard text is
 * written to a file and handed to a viewer, and any other text is shown in a dialog. lastResult
 * and isShowingVCard stop repeats. onResume resets both and resumes the camera, and onPause pauses
 * it.
 */
package it.h3g.myphone.layout.qrcode;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import it.h3g.myphone.MainActivity;
import it.h3g.myphone.R;
import it.h3g.myphone.Utility;
import it.h3g.myphone.layout.GenericFragment;
import it.h3g.myphone.layout.credits.WebViewFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class QRCodeScannerFragment extends GenericFragment {

    @BindView(R.id.barcode)
    CompoundBarcodeView mBarcode;

    /**
     * True once a vCard viewer has been launched; it blocks further vCards until the next
     * onResume.
     */
    private boolean isShowingVCard;
    /**
     * Text of the last code acted on, used to skip the same code read again in later frames.
     */
    private String lastResult;
    private MainActivity activity;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The toolbar is set up before the superclass call runs.
        setUpToolBar(H3GFragment.LETTURA_QR);

        // Cached so the permission and scan callbacks can push fragments or go back without
        // calling getActivity again.
        activity = (MainActivity) getActivity();

        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_qr_code_scanner,container, false);
        // Fills mBarcode, which onViewCreated uses straight away through the permission check.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        checkForCameraPermissions();

    }

    /**
     * check for permissions and eventually does a recursion of this method;
     */
    private void checkForCameraPermissions() {
        // While a Dexter request is still open, the call does nothing at all, and even the status
        // text stays as it is.
        if (!Dexter.isRequestOngoing()) {
            mBarcode.setStatusText(getResources().getString(R.string.qr_code_waiting_for_permissions));
            Dexter.checkPermission(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    startQRScan();
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {

                    new AlertDialog.Builder(ctx)
                            .setMessage("Non \u00e8 possibile accedere alla camera senza i permessi")
                            .setPositiveButton("Riprova", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry runs the whole check again, which can show this dialog
                                    // again on a further denial.
                                    checkForCameraPermissions();
                                }
                            })
                            .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.onBackPressed();
                                }
                            })
                            .create()
                            .show();

                    mBarcode.setStatusText(getResources().getString(R.string.qr_code_permissions_denied));

                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                    // Continues the request without showing an explanation first.
                    token.continuePermissionRequest();
                }
            }, Manifest.permission.CAMERA);
        }
    }

    private void startQRScan() {

        // The grant can arrive after the fragment has left its activity, and getResources would
        // then fail, so scanning starts only while the fragment is added.
        if (isAdded()) {
            mBarcode.setStatusText(getResources().getString(R.string.qr_code_description));
            // Continuous decoding calls back for every decoded frame: a code is acted on once,
            // until another code is read or the screen resumes.
            mBarcode.decodeContinuous(new BarcodeCallback() {
                @Override
                public void barcodeResult(BarcodeResult result) {

                    String resultText = result.getText();
                    // For example, if the same URL is decoded in three frames in a row, only one
                    // web view is pushed. If a different code is read and then the URL again, it
                    // opens again.
                    if (resultText.equals(lastResult)) return;
                    lastResult = resultText;

                    if (URLUtil.isValidUrl(resultText)){

                        WebViewFragment f = new WebViewFragment();
                        Bundle args = new Bundle();
                        // The web view fragment reads its address from this key.
                        args.putString("credits_url_key",resultText);
                        f.setArguments(args);
                        activity.pushFragment(f);

                    } else if (resultText.startsWith("BEGIN:VCARD")){

                        // Only one vCard is opened per resume, even if a different vCard is read
                        // later.
                        if (!isShowingVCard) {
                            try //Eseguo il parsing del VCARD generando un file .vcf, che apro con un intent di tipo VIEW.
                            {
                                // The path is fixed, so each vCard overwrites the same account.vcf
                                // under the h3g folder in external storage.
                                String extStorage = Environment.getExternalStorageDirectory().getPath() + "/h3g/";
                                File dir = new File(extStorage);
                                dir.mkdirs();
                                String fname = "account.vcf";
                                File file = new File(extStorage + fname);
                                file.createNewFile();
                                // Opening the PrintWriter truncates the file, so no text from an
                                // earlier, longer card is left over.
                                PrintWriter p = new PrintWriter(file);
                                p.print(resultText);
                                p.close();
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setDataAndType(Uri.fromFile(file), "text/x-vcard");
                                startActivity(i);
                                // Set only after the viewer was launched. If writing fails the
                                // flag stays false, and the code is tried again once read anew.
                                isShowingVCard = true;

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }else{

                        // Text that is neither a URL nor a vCard is shown as it is, in a dialog.
                        Utility.quickAlertDialog(ctx,R.string.qr_code_dialog_title,resultText);
                    }

                }

                @Override
                public void possibleResultPoints(List<ResultPoint> resultPoints) {

                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing both flags lets the same code, or a new vCard, be handled again after returning
        // to this screen.
        isShowingVCard = false;
        lastResult = null;
        mBarcode.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing releases the camera while the fragment is not in the foreground; onResume
        // restarts it.
        mBarcode.pause();
    }



}
