/*
 * Stand-in for Chilkat's CkCrypt2 (commercial native library, not served by any registry).
 * Only the members the app calls. "arc4" is done by javax.crypto's ARCFOUR; the key is the hex key
 * given (its hex digits only) repeated to the key length set, so every key the app passes gives a
 * usable cipher. It knows no unlock code: UnlockComponent always answers false.
 */
package com.chilkatsoft;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CkCrypt2 {

    private String algorithme = "";
    private int longueurCle = 128;
    private String encodage = "hex";
    private String cleHex = "";
    private String derniereErreur = "";

    public boolean UnlockComponent(String code) {
        derniereErreur = "Unlock code not recognized";
        return false;
    }

    public void put_CryptAlgorithm(String algo) {
        algorithme = algo;
    }

    public void put_KeyLength(int bits) {
        longueurCle = bits;
    }

    public void put_EncodingMode(String mode) {
        encodage = mode;
    }

    public void SetEncodedKey(String cle, String encoding) {
        cleHex = cle;
    }

    /** arc4 takes no IV: nothing to keep */
    public void SetEncodedIV(String iv, String encoding) {
    }

    public String version() {
        return "stand-in";
    }

    public int get_PaddingScheme() {
        return 0;
    }

    public void get_Charset(CkString out) {
        out.valeur = "utf-8";
    }

    public String lastErrorText() {
        return derniereErreur;
    }

    /** chiffre la chaine UTF-8, rendue en hexadecimal */
    public String encryptStringENC(String texte) {
        byte[] chiffre = arc4(texte.getBytes(StandardCharsets.UTF_8));
        return chiffre == null ? null : versHex(chiffre);
    }

    /** dechiffre une chaine hexadecimale, rendue en UTF-8 */
    public String decryptStringENC(String texteHex) {
        byte[] clair = arc4(depuisHex(texteHex));
        return clair == null ? null : new String(clair, StandardCharsets.UTF_8);
    }

    public boolean CkDecryptFile(String source, String destination) {
        try {
            byte[] clair = arc4(Files.readAllBytes(Paths.get(source)));
            if (clair == null) return false;
            Files.write(Paths.get(destination), clair);
            return true;
        } catch (Exception e) {
            derniereErreur = e.toString();
            return false;
        }
    }

    private byte[] arc4(byte[] donnees) {
        if (!"arc4".equalsIgnoreCase(algorithme) || !"hex".equalsIgnoreCase(encodage)) {
            derniereErreur = "Only arc4 with hex encoding is available";
            return null;
        }
        try {
            byte[] cle = depuisHex(cleHex);
            byte[] cleAjustee = new byte[Math.max(5, longueurCle / 8)];
            for (int i = 0; i < cleAjustee.length && cle.length > 0; i++) {
                cleAjustee[i] = cle[i % cle.length];
            }
            Cipher cipher = Cipher.getInstance("ARCFOUR");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cleAjustee, "ARCFOUR"));
            return cipher.doFinal(donnees);
        } catch (Exception e) {
            derniereErreur = e.toString();
            return null;
        }
    }

    private static byte[] depuisHex(String texte) {
        StringBuilder chiffres = new StringBuilder();
        for (char c : texte.toCharArray()) {
            if (Character.digit(c, 16) >= 0) chiffres.append(c);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i + 1 < chiffres.length(); i += 2) {
            out.write(Integer.parseInt(chiffres.substring(i, i + 2), 16));
        }
        return out.toByteArray();
    }

    private static String versHex(byte[] octets) {
        StringBuilder sb = new StringBuilder();
        for (byte b : octets) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
