/*
 * Holds shared IRI constants, the schizophrenia and time ontology files located beside the running
 * code, and helpers that reduce IRIs to local names and convert calendars to and from a day count.
 */
import java.io.File;
import java.net.URI;
import java.util.Calendar;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLEntity;

public class Misc {

    private Misc(){}

    public static final String STR_PREFIX = "http://www8.cs.fau.de/research:cgm/";
    public static final String STR_SCHIZO = "http://www8.cs.fau.de/research:cgm/schizophrenia";
    public static final String STR_TIME = "http://www8.cs.fau.de/research:cgm/time";
    public static final IRI IRI_SCHIZO = IRI.create(STR_SCHIZO);
    public static final IRI IRI_TIME = IRI.create(STR_TIME);

    // Basisverzeichnis: Ordner der jar-Datei (bzw. das Klassenverzeichnis); URI.getPath decodes
    // escapes such as %20, so folders with spaces or non-ASCII names are found
    private static final String BASE = URI.create(Misc.class.getProtectionDomain().getCodeSource().getLocation().toString()).getPath();
    /**
     * Cuts at the last slash, which drops a jar's file name, or only the trailing slash of a class
     * directory.
     */
    public static final String BASE_PATH = BASE.substring(0, BASE.lastIndexOf("/"));
    public static final String PATH_SCHIZO = BASE_PATH + "/schizophrenia_rdf.owl";
    public static final String PATH_TIME = BASE_PATH + "/time_rdf.owl";
    public static final File FILE_SCHIZO = new File(PATH_SCHIZO);
    public static final File FILE_TIME = new File(PATH_TIME);


    static public String baseName(String iri){
        String[] split = iri.split("#");
        // For "x#y" this returns "y". Without '#' it returns the whole string, and "x#" gives "x"
        // because split drops trailing empty parts.
        return split[split.length-1];
    }

    static public String entityName(OWLEntity entity){
        return baseName(entity.toStringID());
    }

    // Anzahl Tage seit dem 31.12.1900 (inkl. Schaltjahre)
    public static int calendarToInt(Calendar c){
        int num = c.get(Calendar.YEAR) - 1901;
        // num / 4 counts earlier leap days, which holds for years 1901 through 2100. For 1 Jan
        // 1905, num is 4, so 1460 + 1 + 1 = 1462.
        return 365 * num + num / 4 + c.get(Calendar.DAY_OF_YEAR);
    }

    public static Calendar intToCalendar(int n){
        Calendar c = Calendar.getInstance();
        c.set(1900, Calendar.DECEMBER, 31); // 31.12.1900
        // add rolls months and years over, so 1462 yields 1 Jan 1905. The time of day stays the
        // current one from getInstance.
        c.add(Calendar.DAY_OF_YEAR, n); // zu 31.12.1900 wird n addiert
        return c;
    }

    public static Calendar today(){
        return Calendar.getInstance();
    }

}
