/*
 * Gathers the image and sound files that a question refers to, checks which ones exist in the
 * app's unzipped media folders, and can delete them. The constructor builds the folder paths and
 * parses the question's four media fields into name lists. Then _initDatas keeps only the names
 * whose file exists, adds up their size in KiB, and counts the files found and missing.
 * deleteMedias later removes those files and recomputes the totals from whatever could not be
 * deleted.
 */
package com.obterio.prepacode22.helper;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.obterio.prepacode22.bdd.Question;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class MediasQuestion {

    private String TAG = MediasQuestion.class.getCanonicalName();
    private ArrayList<String> listeNomImage = new ArrayList<>();
    private ArrayList<String> listeNomSon = new ArrayList<>();
    private int tailleMedias = 0;
    private int nombreMedias = 0;
    /**
     * Counted only during construction and never changed by deleteMedias, so hasAllMedias keeps
     * reporting the state found at that time.
     */
    private int mediasAbsent = 0;
    private String PATH_UNZIPPED;
    private String PATH_IMAGE;

    private String PATH_SON;

    public MediasQuestion(Context ctx, Question q) {

        // Every path ends with '/', so file names are added straight after it.
        PATH_UNZIPPED = Environment.getExternalStorageDirectory() + "/Android/data/" + ctx.getPackageName() + "/" + "unzipped/";
        PATH_SON = PATH_UNZIPPED + "sons/";
        PATH_IMAGE = PATH_UNZIPPED + ".visuels/";

        _initImage(q.getImg_question());
        _initImage(q.getImg_reponse());
        _initSons(q.getSon_question());
        _initSons(q.getSon_reponse());
        _initDatas();
    }

    private void _initDatas() {

        ArrayList<String> tmp;
        tmp = listeNomImage;
        // Replacing the list means deleteMedias sees only names of files that exist; a name listed
        // in both the question and the response stays twice, and its size is added twice.
        listeNomImage = new ArrayList<>();
        for (String s : tmp) {
            File f = new File(PATH_IMAGE + s);
            if (f.exists()) {
                // Integer division truncates: a 2560-byte file adds 2 KiB, while a 1000-byte file
                // adds 0 but still counts as one media.
                tailleMedias += Integer.parseInt(String.valueOf(f.length() / 1024));
                nombreMedias++;
                listeNomImage.add(s);
            } else {
                mediasAbsent++;
                Log.v(TAG, "Fichier " + f.getAbsolutePath() + " inexistant.");
            }
        }

        tmp = listeNomSon;
        listeNomSon = new ArrayList<>();
        for (String s : tmp) {
            File f = new File(PATH_SON + s);
            if (f.exists()) {
                tailleMedias += Integer.parseInt(String.valueOf(f.length() / 1024));
                nombreMedias++;
                listeNomSon.add(s);
            } else {
                mediasAbsent++;
                Log.v(TAG, "Fichier " + f.getAbsolutePath() + " inexistant.");
            }
        }

    }

    private void _initImage(String images) {

        // Each '¤' entry must hold a name and a '#' timing; without the second part nextElement
        // throws, and the parsed timing is only written to the log.
        if (images.length() > 0) {
            // Entries "name#timing" separated by '¤'
            StringTokenizer stk1 = new StringTokenizer(images, "¤");
            StringTokenizer stk2;
            String image;
            float fTiming;

            while (stk1.hasMoreTokens()) {
                stk2 = new StringTokenizer(stk1.nextToken(), "#");
                image = stk2.nextElement().toString();
                listeNomImage.add(image);
                fTiming = Float.parseFloat(stk2.nextElement().toString());
                Log.v(TAG, "GetImage WithName " + image + " and timing " + fTiming);
            }
        }
    }

    private void _initSons(String son) {
        // Each sound field holds one file name, taken whole; null and empty fields add nothing.
        if (son != null && son.length() > 0) {
            listeNomSon.add(son);
        }
    }

    /**
     * Synchronized so that two calls cannot rebuild the lists and totals at the same time.
     */
    public synchronized void deleteMedias() {

        ArrayList<String> tmp = new ArrayList<>();
        // The totals restart from zero and are rebuilt only from files that still exist after a
        // failed delete; names whose file is already gone are dropped from the lists.
        tailleMedias = 0;
        nombreMedias = 0;
        for (String s : listeNomImage) {
            File f = new File(PATH_IMAGE + s);
            if (f.exists()) {
                if (!f.delete()) {
                    // Delete failure: keep it for next try
                    tmp.add(s);
                    tailleMedias += Integer.parseInt(String.valueOf(f.length() / 1024));
                    nombreMedias++;
                }
            }
            // if file does not exist, nothing to do
        }
        listeNomImage = tmp;

        tmp = new ArrayList<>();
        for (String s : listeNomSon) {
            File f = new File(PATH_SON + s);
            if (f.exists()) {
                if (!f.delete()) {
                    // Delete failure: keep it for next try
                    tmp.add(s);
                    tailleMedias += Integer.parseInt(String.valueOf(f.length() / 1024));
                    nombreMedias++;
                }
            }
            // if file does not exist, nothing to do
        }
        listeNomSon = tmp;
    }

    public int getTailleMedias() {
        return tailleMedias;
    }

    public int getNombreMedias() {
        return nombreMedias;
    }

    public boolean hasAllMedias() {
        return mediasAbsent == 0;
    }
}
