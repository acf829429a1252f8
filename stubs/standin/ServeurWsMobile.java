/*
 * Stand-in for the app's web service (url_ws_mobile), which can't be had here: a small HTTP server
 * on this machine. It serves the series the app asks for (getSerie) from its own question bank,
 * builds their zip (images arc4-encrypted with the free offer's key, sounds) and its MD5, and, as a
 * licence server, always refuses an activation (activerCarte, activerMobile).
 * Start: java -cp target/classes standin.ServeurWsMobile [port]  (default 8765, see README).
 */
package standin;

import com.chilkatsoft.CkCrypt2;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ServeurWsMobile {

    public static final int PORT = 8765;

    /** cle des medias de l'offre gratuite, celle que l'ecran des questions emploie */
    private static final String CLE_GRATUITE = "YOUR_HEX_KEY";

    /** la banque : series d'examen par numero, themes par id (lettre du theme) */
    private static final Set<Integer> SERIES_EXAMEN = Set.of(1);
    private static final Map<Integer, String> THEMES = Map.of(70, "C");
    private static final String[] LETTRES_EXAMEN = {"C", "D", "R", "U"};
    private static final String[] BONNES_REPONSES = {"A", "B", "C", "AB", "D", "BC"};

    private static HttpServer serveur;
    private static final Map<String, byte[]> zips = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        demarrer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("web service stand-in on http://localhost:" + serveur.getAddress().getPort() + "/ws_mobile");
    }

    /** demarre le serveur une fois ; un port deja tenu par un autre demarrage est garde */
    public static synchronized void demarrer(int port) throws IOException {
        if (serveur != null) return;
        try {
            serveur = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        } catch (BindException dejaLance) {
            return;
        }
        serveur.createContext("/ws_mobile", ServeurWsMobile::ws);
        serveur.createContext("/zip/", ServeurWsMobile::zip);
        serveur.start();
    }

    private static void ws(HttpExchange echange) throws IOException {
        String requete = echange.getRequestURI().getRawQuery();
        if ("POST".equals(echange.getRequestMethod())) {
            requete = new String(echange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> champs = new LinkedHashMap<>();
        for (String paire : (requete == null ? "" : requete).split("&")) {
            int egal = paire.indexOf('=');
            if (egal > 0) {
                champs.put(paire.substring(0, egal), URLDecoder.decode(paire.substring(egal + 1), StandardCharsets.UTF_8));
            }
        }
        Map<String, String> params = lireParams(champs.getOrDefault("params", ""));
        String action = champs.getOrDefault("action", "");
        switch (action) {
            case "getSerie":
                repondre(echange, 200, getSerie(params, echange.getLocalAddress().getPort()));
                break;
            case "activerCarte":
                repondre(echange, 200, "{\"valid\":\"false\",\"reponse\":" + texte(
                        "Carte " + params.getOrDefault("code", "") + " refusée : aucune licence ne peut être délivrée.") + "}");
                break;
            case "activerMobile":
                repondre(echange, 200, "{\"activation\":\"false\",\"reponse\":" + texte(
                        "Identifiant " + params.getOrDefault("login", "") + " refusé : aucune licence ne peut être délivrée.") + "}");
                break;
            default:
                repondre(echange, 400, "{\"erreur\":" + texte("action inconnue : " + action) + "}");
        }
    }

    private static void zip(HttpExchange echange) throws IOException {
        byte[] contenu = zips.get(echange.getRequestURI().getPath());
        if (contenu == null) {
            repondre(echange, 404, "{}");
            return;
        }
        echange.sendResponseHeaders(200, contenu.length);
        try (OutputStream out = echange.getResponseBody()) {
            out.write(contenu);
        }
    }

    /** un objet JSON plat : "cle":valeur ou "cle":"valeur" */
    static Map<String, String> lireParams(String json) {
        Map<String, String> params = new LinkedHashMap<>();
        Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"([^\"]*)\"|[^,}]*)").matcher(json);
        while (m.find()) {
            params.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2).trim());
        }
        return params;
    }

    private static String getSerie(Map<String, String> params, int port) throws IOException {
        int valeur = Integer.parseInt(params.getOrDefault("value", "0"));
        boolean theme = "id".equals(params.get("data_type"));
        boolean connue = theme ? THEMES.containsKey(valeur) : SERIES_EXAMEN.contains(valeur);
        if (!connue) {
            return "{\"erreur\":" + texte("série inconnue : " + valeur) + "}";
        }
        if (!"1".equals(params.get("free"))) {
            return "{\"erreur\":\"série payante : licence requise\"}";
        }
        int nbQuestions = theme ? 20 : 40;
        StringBuilder datas = new StringBuilder();
        ByteArrayOutputStream octetsZip = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(octetsZip)) {
            for (int i = 1; i <= nbQuestions; i++) {
                String numero = theme ? String.format("T%d%02d", valeur, i) : String.format("%02d%02d", valeur, i);
                String lettre = theme ? THEMES.get(valeur) : LETTRES_EXAMEN[i % LETTRES_EXAMEN.length];
                // une question sur cinq finit sur une image clignotante (C.jpg, temps 0)
                String[] visuels = (i % 5 == 0)
                        ? new String[]{numero + "_1.jpg#0", numero + "_2.jpg#2", numero + "_C.jpg#0"}
                        : new String[]{numero + "_1.jpg#0", numero + "_2.jpg#1.5"};
                String visuelReponse = "R" + numero + ".jpg#0";
                StringBuilder jsonVisuels = new StringBuilder();
                for (String v : visuels) {
                    ajouterImage(zip, v.split("#")[0], i);
                    jsonVisuels.append(jsonVisuels.length() > 0 ? "," : "").append(visuel(v));
                }
                ajouterImage(zip, visuelReponse.split("#")[0], i + 7);
                ajouter(zip, "sons/Q" + numero + ".wav", son(440));
                ajouter(zip, "sons/R" + numero + ".wav", son(660));
                datas.append(datas.length() > 0 ? "," : "").append('{')
                        .append("\"num_question\":").append(texte(numero)).append(',')
                        .append("\"question_txt\":").append(texte(libelle(numero, i))).append(',')
                        .append("\"bonne_reponse\":").append(texte(BONNES_REPONSES[i % BONNES_REPONSES.length])).append(',')
                        .append("\"clignotant\":").append(i % 5 == 0 ? 1 : 0).append(',')
                        .append("\"question_son\":").append(texte("Q" + numero + ".wav")).append(',')
                        .append("\"reponse_son\":").append(texte("R" + numero + ".wav")).append(',')
                        .append("\"theme\":").append(texte(lettre)).append(',')
                        .append("\"is_question_thematique\":").append(texte(theme ? "true" : "false")).append(',')
                        .append("\"num_serie_examen\":").append(texte(theme ? "" : String.valueOf(valeur))).append(',')
                        .append("\"num_serie_thematique\":").append(texte(theme ? String.valueOf(i) : "0")).append(',')
                        .append("\"visuels_question\":[").append(jsonVisuels).append("],")
                        .append("\"visuels_reponse\":[").append(visuel(visuelReponse)).append("]}");
            }
        }
        byte[] contenu = octetsZip.toByteArray();
        String chemin = "/zip/" + (theme ? "theme" : "serie") + valeur + ".zip";
        zips.put(chemin, contenu);
        return "{\"taille\":" + contenu.length
                + ",\"taille_lisible\":" + texte(String.format("%.1f Ko", contenu.length / 1024.0))
                + ",\"url\":" + texte("http://localhost:" + port + chemin)
                + ",\"md5\":" + texte(md5(contenu))
                + ",\"datas\":[" + datas + "]}";
    }

    /** libelle a un texte, ou en deux parties (lib_1, lib_2) une question sur trois */
    private static String libelle(String numero, int i) {
        if (i % 3 == 0) {
            return "<Question>Question " + numero + " : dans cette situation,</Question>"
                    + "<lib_1>je peux :</lib_1><A>tourner à gauche</A><B>tourner à droite</B>"
                    + "<lib_2>je dois :</lib_2><C>ralentir</C><D>m’arrêter</D>";
        }
        return "<Question>Question " + numero + " : que faites-vous ?</Question>"
                + "<A>Je ralentis</A><B>Je m’arrête</B><C>Je passe</C><D>Je klaxonne</D>";
    }

    private static String visuel(String nomEtTiming) {
        String[] parties = nomEtTiming.split("#");
        return "{\"nom\":" + texte(parties[0]) + ",\"timing\":" + texte(parties[1]) + "}";
    }

    /** image d'une couleur unie, chiffree en arc4 avec la cle de l'offre gratuite */
    private static void ajouterImage(ZipOutputStream zip, String nom, int teinte) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((teinte % 12) / 12f, 0.6f, 0.9f));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        File clair = File.createTempFile("visuel", ".jpg");
        File chiffre = File.createTempFile("visuel", ".arc4");
        try {
            ImageIO.write(image, "jpg", clair);
            CkCrypt2 crypt = new CkCrypt2();
            crypt.put_CryptAlgorithm("arc4");
            crypt.put_KeyLength(128);
            crypt.put_EncodingMode("hex");
            crypt.SetEncodedKey(CLE_GRATUITE, "hex");
            // arc4 est symetrique : "dechiffrer" l'image claire la chiffre
            if (!crypt.CkDecryptFile(clair.getPath(), chiffre.getPath())) {
                throw new IOException(crypt.lastErrorText());
            }
            ajouter(zip, "visuels/" + nom, Files.readAllBytes(chiffre.toPath()));
        } finally {
            clair.delete();
            chiffre.delete();
        }
    }

    /** un dixieme de seconde de son, WAV 8 kHz 8 bits mono */
    private static byte[] son(int frequence) {
        byte[] pcm = new byte[800];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) (128 + 40 * Math.sin(2 * Math.PI * frequence * i / 8000.0));
        }
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        entier(wav, 36 + pcm.length, 4);
        wav.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        entier(wav, 16, 4); entier(wav, 1, 2); entier(wav, 1, 2);
        entier(wav, 8000, 4); entier(wav, 8000, 4); entier(wav, 1, 2); entier(wav, 8, 2);
        wav.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        entier(wav, pcm.length, 4);
        wav.writeBytes(pcm);
        return wav.toByteArray();
    }

    private static void entier(ByteArrayOutputStream out, int valeur, int octets) {
        for (int i = 0; i < octets; i++) out.write((valeur >> (8 * i)) & 0xff);
    }

    private static void ajouter(ZipOutputStream zip, String nom, byte[] contenu) throws IOException {
        zip.putNextEntry(new ZipEntry(nom));
        zip.write(contenu);
        zip.closeEntry();
    }

    private static String md5(byte[] contenu) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(contenu)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String texte(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static void repondre(HttpExchange echange, int code, String json) throws IOException {
        byte[] corps = json.getBytes(StandardCharsets.UTF_8);
        echange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        echange.sendResponseHeaders(code, corps.length);
        try (OutputStream out = echange.getResponseBody()) {
            out.write(corps);
        }
    }
}
