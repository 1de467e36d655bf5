/*
 * Builds a three-slide backup introduction on AppIntro. Each slide takes a title and description
 * from string resources, an image and one shared background color. The slides are added in order
 * and a fade transition is set. Skip and Done both close the activity, while slide changes and
 * Next add no behaviour of their own.
 */
package it.h3g.myphone.layout.backup_trasferimento;

import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

import it.h3g.myphone.R;

public class BackupWizardActivity extends AppIntro {

    @Override
    public void init(Bundle savedInstanceState) {

        // The color is read once and passed to all three slides, so they share one background.
        int coloreBackground = getResources().getColor(R.color.backup_wizard);

        String titolo = getResources().getString(R.string.wizard_backup_titolo_01);
        String descrizione = getResources().getString(R.string.wizard_backup_descrizione_01);
        int idImmagine = R.mipmap.wizard1;

        AppIntroFragment schermata1 = AppIntroFragment.newInstance(titolo,
                descrizione, idImmagine, coloreBackground);

        // titolo, descrizione and idImmagine are reused for each slide. newInstance already
        // received the earlier values, so reassigning them here does not change the previous
        // slide.
        titolo = getResources().getString(R.string.wizard_backup_titolo_02);
        descrizione = getResources().getString(R.string.wizard_backup_descrizione_02);
        idImmagine = R.mipmap.wizard2;

        AppIntroFragment schermata2 = AppIntroFragment.newInstance(titolo,
                descrizione, idImmagine, coloreBackground);

        titolo = getResources().getString(R.string.wizard_backup_titolo_03);
        descrizione = getResources().getString(R.string.wizard_backup_descrizione_03);
        idImmagine = R.mipmap.wizard3;

        AppIntroFragment schermata3 = AppIntroFragment.newInstance(titolo,
                descrizione, idImmagine, coloreBackground);


        // Slides appear in the order they are added here.
        addSlide(schermata1);
        addSlide(schermata2);
        addSlide(schermata3);

        setFadeAnimation();
    }


    @Override
    public void onSkipPressed() {
        finish();
    }

    @Override
    public void onDonePressed() {
        finish();
    }

    @Override
    public void onSlideChanged() {
    }

    @Override
    public void onNextPressed() {
    }
}
