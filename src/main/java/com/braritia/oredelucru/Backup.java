/*
 * Writes Realm data to an XML file named backup in a trackmywork folder on external storage, and
 * reads it back. crear serializes the first Jornada row and every Trabajo row that has an exit
 * date, newest entry first. importar parses the same file with DOM and XPath and replaces all
 * Jornada and Trabajo rows. Both directions share one date pattern, and the reader depends on the
 * indented layout the writer produces. The constructor opens the default Realm and crear and
 * importar each close it, so one instance serves one call.
 */
package com.braritia.oredelucru;

import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import com.braritia.oredelucru.Models.Jornada;
import com.braritia.oredelucru.Models.Trabajo;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

public class Backup {

    private Realm realm;

    public Backup(){
        this.realm = Realm.getDefaultInstance();
    }

    public void crear(){
        File sdCard = Environment.getExternalStorageDirectory();
        File directory = new File(sdCard + "/trackmywork");
        if (!directory.exists()) {
            try {
                directory.mkdir();
            } catch (SecurityException se) {
                se.printStackTrace();
            }
        }

        // Any existing backup is overwritten, because the FileOutputStream below truncates the
        // file.
        String filePath = directory.getPath() + "/" + "backup";
        File file = new File(filePath);

        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.e("IOException", "exception in createNewFile() method");
        }

        FileOutputStream fileos = null;
        try {
            fileos = new FileOutputStream(file);
        }
        catch (FileNotFoundException e) {
            Log.e("FileNotFoundException", "can't create FileOutputStream");
        }
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(fileos, "UTF-8");
            serializer.startDocument(null, true);
            // Indenting puts whitespace text between elements, and xmlParseRegistros depends on it
            // when it reads children only at odd positions.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "trackmywork");
            Log.e("a", "aa1");

            // Only the first Jornada row is written. If there is no row, getId throws, and the
            // catch below logs the failure and closes the stream before a complete document is
            // written.
            Jornada jornada = this.realm.where(Jornada.class).findFirst();

            serializer.startTag(null, "jornadas");
            serializer.startTag(null, "id");
            serializer.text(String.valueOf(jornada.getId()));
            serializer.endTag(null, "id");
            serializer.startTag(null, "jornada");
            serializer.text(jornada.getJornada());
            serializer.endTag(null, "jornada");
            serializer.endTag(null, "jornadas");

            Log.e("a", "aa2");

            // Sorted newest entry first, and rows without an exit date are skipped below.
            RealmResults<Trabajo> todosTrabajos = this.realm.where(Trabajo.class).findAll().sort("dateEntrada", Sort.DESCENDING);

            serializer.startTag(null, "registros");

            for (Trabajo trabajo : todosTrabajos) {

                if (trabajo.getDateSalida() != null) {

                    serializer.startTag(null, "registro");
                    serializer.startTag(null, "id");
                    serializer.text(String.valueOf(trabajo.getId()));
                    serializer.endTag(null, "id");
                    serializer.startTag(null, "dateEntrada");
                    // This pattern and locale must stay the same as in parseDateForBBDD, or imported
                    // dates come back null. Seconds are not kept.
                    serializer.text(parseFechaParaBack(trabajo.getDateEntrada()));
                    serializer.endTag(null, "dateEntrada");
                    serializer.startTag(null, "dateSalida");
                    serializer.text(parseFechaParaBack(trabajo.getDateSalida()));
                    serializer.endTag(null, "dateSalida");
                    serializer.startTag(null, "mes");
                    serializer.text(String.valueOf(trabajo.getMes()));
                    serializer.endTag(null, "mes");
                    serializer.startTag(null, "balanceHoras");
                    serializer.text(String.valueOf(trabajo.getBalanceHoras()));
                    serializer.endTag(null, "balanceHoras");
                    serializer.endTag(null, "registro");

                }

            }

            serializer.endTag(null, "registros");

            serializer.endTag(null, "trackmywork");

            serializer.endDocument();

            serializer.flush();

            fileos.close();

            Log.d("XML", "has been created");
        } catch (Exception e) {
            Log.e("Exception", "error occurred while creating xml file");
            try {
                fileos.close();
            } catch (Exception ignored) {
            }
        }
        this.realm.close();
    }

    /**
     * Everything runs in one transaction, and existing rows are deleted before parsing. If the
     * file cannot be read, nothing is deleted or imported.
     */
    public void importar(){

        Document document = abrirInput();
        if (document == null) {
            this.realm.close();
            return;
        }
        XPath xpath = XPathFactory.newInstance().newXPath();

        // Errors during parsing are caught inside each parse method, so the transaction is still
        // committed. Rows those methods deleted stay deleted even when the file is only partly
        // read.
        this.realm.beginTransaction();
        xmlParseJornada(xpath, document, this.realm);
        xmlParseRegistros(xpath, document, this.realm);
        this.realm.commitTransaction();
        this.realm.close();

    }

    /**
     * Deletes all Jornada rows, then builds one from the children of the jornadas element. Any
     * failure, such as a non-numeric id, is printed and ends the parse with whatever was already
     * copied.
     */
    private static void xmlParseJornada(XPath xpath, Document document, Realm realm){

        Jornada jornada;
        RealmResults<Jornada> aBorrar = realm.where(Jornada.class).findAll();
        if(aBorrar.size() > 0){
            aBorrar.deleteAllFromRealm();
        }

        try {

                // The <id> and <jornada> children of <jornadas> fill one Jornada, passed to
                // copyToRealmOrUpdate after each of them.
                XPathExpression expr = xpath.compile("//jornadas/*");
                NodeList nodeList = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
                int numero = nodeList.getLength();

                jornada = new Jornada();
                for (int i = 0; i < numero; i++) {
                    Element elemento = (Element) nodeList.item(i);
                    switch (elemento.getTagName()) {
                        case "id":
                            jornada.setIdXML(Integer.valueOf(elemento.getTextContent()));
                            break;
                        case "jornada":
                            jornada.setJornada(elemento.getTextContent());
                            break;
                    }
                    realm.copyToRealmOrUpdate(jornada);
                }

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Deletes all Trabajo rows, then creates one Trabajo for each registro element anywhere in the
     * document and copies it once all its children are read. An exception stops the loop, and
     * registros copied before it are kept.
     */
    private static void xmlParseRegistros(XPath xpath, Document document, Realm realm){

        Trabajo trabajo;
        RealmResults<Trabajo> aBorrar = realm.where(Trabajo.class).findAll();
        if(aBorrar.size() > 0){
            aBorrar.deleteAllFromRealm();
        }
        try {
            XPathExpression expr = xpath.compile("//registro");
            NodeList nodeList = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
            int numero = nodeList.getLength();

            for (int i = 0; i < numero; i++) {
                Element element = (Element) nodeList.item(i);
                int numeroHijos = element.getChildNodes().getLength();

                trabajo = new Trabajo();
                // Children alternate between whitespace text and elements, so the elements sit at
                // odd indexes. A registro with five fields has 11 child nodes, with elements at 1,
                // 3, 5, 7 and 9. Unknown tags are skipped.
                for(int a = 1; a<numeroHijos; a+=2){
                    Element hijo = (Element) element.getChildNodes().item(a);
                    switch (hijo.getTagName()){
                        case "id":
                            trabajo.setIdXML(Integer.parseInt(hijo.getTextContent()));
                            break;
                        case "dateEntrada":
                            // A date that fails to parse is stored as null.
                            trabajo.setDateEntrada(parseDateForBBDD(hijo.getTextContent()));
                            break;
                        case "dateSalida":
                            trabajo.setDateSalida(parseDateForBBDD(hijo.getTextContent()));
                            break;
                        case "mes":
                            trabajo.setMes(Integer.valueOf(hijo.getTextContent()));
                            break;
                        case "balanceHoras":
                            trabajo.setBalanceHoras(Integer.valueOf(hijo.getTextContent()));
                            break;
                    }
                }
                realm.copyToRealmOrUpdate(trabajo);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reads the pattern that parseFechaParaBack writes, and both use the device's default time
     * zone. Unparsable text gives null instead of an exception.
     */
    private static Date parseDateForBBDD(String date) {
        final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
        Date fecha = null;
        try {
            fecha = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return fecha;
    }

    /**
     * Reads the file that crear writes. Any failure, such as a missing file or malformed XML,
     * returns null, which makes importar stop before touching the database.
     */
    private static Document abrirInput() {

        String path;
        Document document = null;

        try {

            path = Environment.getExternalStorageDirectory() + "/trackmywork/backup";

            FileInputStream fIn = new FileInputStream(path);
            InputStreamReader isr = new InputStreamReader(fIn, "UTF-8");
            InputSource inputSource = new InputSource(isr);
            inputSource.setEncoding("UTF-8");

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // The backup lives on shared storage, so refuse DOCTYPE declarations where the parser supports it
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder builder = dbf.newDocumentBuilder();
            try {
                document = builder.parse(inputSource);
            } finally {
                isr.close();
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return document;

    }

    /**
     * Produces day, month and four-digit year separated by slashes, then a space and the 24-hour
     * time, for example 14:07 for 2:07 pm.
     */
    private String parseFechaParaBack(Date fecha){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
        return sdf.format(fecha);
    }

}
