import java.util.Map;

import org.semanticweb.owlapi.model.OWLIndividual;

/**
 * One recorded item of a patient (symptom, diagnosis, measure or suspected diagnosis): its super
 * type, its concrete type, the individual that stands for it, and its modifiers. Bool mods map a
 * class IRI to membership (true) or membership in its complement (false); int mods map a data
 * property IRI to its value, e.g. the day numbers of time#hasBeginning and time#hasEnd.
 */
public class Constraint implements Comparable<Constraint> {
	private final String objectSuperType;
	private String objectType;
	private String objectLabel;
	private final OWLIndividual object;
	private Map<String, Boolean> boolMods;
	private final Map<String, Integer> intMods;
	private final boolean currentSession;

	public Constraint(String objectSuperType, String objectType,
			OWLIndividual object, Map<String, Boolean> boolMods,
			Map<String, Integer> intMods, boolean currentSession) {
		this.objectSuperType = objectSuperType;
		this.objectType = objectType;
		this.object = object;
		this.boolMods = boolMods;
		this.intMods = intMods;
		this.currentSession = currentSession;
	}

	public String getObjectSuperType() {
		return objectSuperType;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getObjectLabel() {
		return objectLabel;
	}

	public void setObjectLabel(String objectLabel) {
		this.objectLabel = objectLabel;
	}

	public OWLIndividual getObject() {
		return object;
	}

	public Map<String, Boolean> getBoolMods() {
		return boolMods;
	}

	public void setBoolMods(Map<String, Boolean> boolMods) {
		this.boolMods = boolMods;
	}

	public Map<String, Integer> getIntMods() {
		return intMods;
	}

	public boolean isCurrentSession() {
		return currentSession;
	}

	/**
	 * @return the start day (see {@link Misc#calendarToInt}), or -1 if none is recorded.
	 */
	public int getBegin() {
		return day(Misc.STR_TIME + "#hasBeginning");
	}

	/**
	 * @return the end day, or -1 if none is recorded.
	 */
	public int getEnd() {
		return day(Misc.STR_TIME + "#hasEnd");
	}

	private int day(String property) {
		Integer day = intMods.get(property);
		return day == null ? -1 : day;
	}

	/**
	 * Orders by start date, earliest first.
	 */
	@Override
	public int compareTo(Constraint other) {
		return Integer.compare(getBegin(), other.getBegin());
	}
}
