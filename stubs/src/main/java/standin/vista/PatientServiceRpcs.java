package standin.vista;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the VistA RPC broker stand-in: the patient service data RPC that the application's
 * PatientServiceDAO sends through the VistALink stand-in, answered from the patient records of
 * {@link VistaData} and the demographics records of the data file (kept in
 * {@code VistaData.patientService}, keyed by kind + "|" + station + "|" + dfn):
 * <pre>
 * demographics|station|dfn|marital status|security level|race|ethnicity|date of death (yyyy-mm-dd)
 * address|station|dfn|type (MAIN, TEMPORARY, NEXT OF KIN)|contact name|relationship|line 1|line 2|line 3|city|county|state|zip|phone|work phone
 * eligibility|station|dfn|enrollment status|priority|service connected (Y/N)|SC percent|primary eligibility|period of service|claim number|veteran (Y/N)|agent orange (Y/N)|radiation (Y/N)|env. contaminants (Y/N)|enrollment date
 * disability|station|dfn|disability|percent|service connected (Y/N)
 * adt|station|dfn|admission date|movement date|discharge date|transaction type|movement type|service|ward|room-bed|treating specialty|provider|attending|lodger ward|lodger room
 * </pre>
 * ANRV PATIENT SERVICE DATA (ICN, list "1".."n" of DataSet names, as-of FileMan date): the XML
 * document of the station's patient with that ICN, {@code <Patient><Identifier .../><Institution
 * .../><DataSet Name="..." ...>rows</DataSet>...</Patient>}, one DataSet per requested name
 * (PrimaryDemographics, SecondaryDemographics, TertiaryDemographics, AddressDemographics,
 * ContactDemographics, EnrollmentEligibility, ADT); the age is given as of the as-of date. Dates
 * are FileMan dates. An unknown ICN or an as-of date that is not a FileMan date gives
 * {@code <Patient><Error>text</Error></Patient>}.
 */
final class PatientServiceRpcs
{
    private PatientServiceRpcs()
    {
    }

    static String patientData(VistaData data, VistaData.Session s, List<Object> p)
    {
        String icn = p.size() > 0 && p.get(0) instanceof String v ? v : "";
        String asOf = p.size() > 2 && p.get(2) instanceof String v ? v : "";
        String[] pt = data.patients.entrySet().stream()
            .filter(e -> e.getKey().startsWith(s.station.number + "|") && e.getValue()[5].equals(icn))
            .map(Map.Entry::getValue).findFirst().orElse(null);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Patient>\n");
        if ( pt == null || !asOf.matches("\\d{7}(\\.\\d+)?") )
        {
            String error = pt == null ? "Patient " + icn + " not found at station " + s.station.number
                : "Invalid as-of date '" + asOf + "'";
            return xml.append("<Error>").append(esc(error)).append("</Error>\n</Patient>").toString();
        }
        String key = s.station.number + "|" + pt[0];
        LocalDate dob = LocalDate.parse(pt[3]);
        String ssn = pt[2];
        String[] name = pt[1].split("[, ]", 3);
        el(xml, "Identifier", "ICN", icn, "DFN", pt[0], "SSN", ssn, "FullName", pt[1], "PrimaryLongId",
            ssn.substring(0, 3) + "-" + ssn.substring(3, 5) + "-" + ssn.substring(5), "PrimaryShortId",
            ssn.substring(5), "DateOfBirth", fm(pt[3]));
        el(xml, "Institution", "StationNumber", s.station.number, "Name", s.station.name);
        String[] demo = first(data, "demographics", key, 8);
        String[] elig = first(data, "eligibility", key, 15);
        String[] adt = first(data, "adt", key, 16);
        @SuppressWarnings("unchecked")
        Map<String, String> services = p.size() > 1 && p.get(1) instanceof Map ? (Map<String, String>)p.get(1) : Map.of();
        for (String service : services.entrySet().stream().sorted(Comparator.comparingInt(e -> Integer.parseInt(e.getKey())))
            .map(Map.Entry::getValue).toList())
        {
            xml.append("<DataSet Name=\"").append(esc(service)).append("\"");
            StringBuilder rows = new StringBuilder();
            switch ( service )
            {
                case "PrimaryDemographics" -> attrs(xml, "Gender", pt[4], "Age",
                    String.valueOf(Period.between(dob, fmToDate(asOf)).getYears()), "SecurityLevel", demo[4],
                    "MaritalStatus", demo[3], "DateOfDeath", fm(demo[7]));
                case "SecondaryDemographics" -> {
                    el(rows, "Race", "Row", "1", "Race", demo[5], "MethodOfCollection", "S");
                    el(rows, "Ethnicity", "Row", "1", "Ethnicity", demo[6], "MethodOfCollection", "S");
                }
                case "TertiaryDemographics" -> attrs(xml, "LastName", name[0], "FirstName", name.length > 1 ? name[1] : "",
                    "MiddleName", name.length > 2 ? name[2] : "");
                case "AddressDemographics", "ContactDemographics" -> {
                    int row = 1;
                    for (String[] a : data.patientService.getOrDefault("address|" + key, List.of()))
                    {
                        if ( "NEXT OF KIN".equals(a[3]) == service.startsWith("Contact") )
                        {
                            el(rows, "Address", "Row", String.valueOf(row++), "Type", a[3], "ContactName", a[4],
                                "RelationshipToPatient", a[5], "AddrLine1", a[6], "AddrLine2", a[7], "AddrLine3", a[8],
                                "City", a[9], "County", a[10], "State", a[11], "ZipCode", a[12], "PhoneNumber", a[13],
                                "WorkPhoneNumber", a[14]);
                        }
                    }
                }
                case "EnrollmentEligibility" -> {
                    attrs(xml, "EnrollmentStatus", elig[3], "EnrollmentPriority", elig[4], "EnrollmentSubgroup", "",
                        "CurrentMeansTestStatus", "", "ServiceConnected", elig[5], "ServiceConnectedPercentage", elig[6],
                        "IneligibleDate", "", "Unemployable", "", "IneligibleReason", "", "ClaimNumber", elig[9],
                        "PeriodOfService", elig[8], "PrimaryEligibilityCode", elig[7], "EligibilityStatus", "", "Type", "",
                        "Veteran", elig[10], "EnrollmentDate", fm(elig[14]), "SpinalCordInjuryStatus", "",
                        "MilitarySexualTrauma", "", "HeadNeckCancer", "", "AgentOrangeExposure", elig[11],
                        "IonizingRadiationExposure", elig[12], "EnvironmentalContaminantExposure", elig[13],
                        "CombatServiceIndicated", "");
                    if ( !elig[7].isEmpty() )
                    {
                        el(rows, "PatientEligibility", "Row", "1", "Eligibility", elig[7], "LongID",
                            ssn.substring(0, 3) + "-" + ssn.substring(3, 5) + "-" + ssn.substring(5), "ShortID", ssn.substring(5));
                    }
                    int row = 1;
                    for (String[] d : data.patientService.getOrDefault("disability|" + key, List.of()))
                    {
                        el(rows, "RatedDisability", "Row", String.valueOf(row++), "Disability", d[3], "Percent", d[4],
                            "Connected", d[5]);
                    }
                }
                case "ADT" -> {
                    attrs(xml, "CurrentAdmission", fm(adt[3]), "CurrentMovement", fm(adt[4]), "DischargeDate", fm(adt[5]),
                        "LastAdmissionDate", fm(adt[3]), "TransactionType", adt[6], "MovementType", adt[7], "Service",
                        adt[8], "WardLocation", adt[9], "RoomBed", adt[10], "TreatingSpecialty", adt[11], "Provider",
                        adt[12], "AttendingPhysician", adt[13], "LodgerWardLocation", adt[14], "LodgerRoom", adt[15]);
                    if ( !adt[3].isEmpty() )
                    {
                        el(rows, "PatientMovement", "Row", "1", "AdmissionDate", fm(adt[3]), "MovementDate", fm(adt[4]),
                            "DischargeDate", fm(adt[5]), "LastAdmissionDate", fm(adt[3]), "TransactionType", adt[6],
                            "MovementType", adt[7], "Service", adt[8], "WardLocation", adt[9], "RoomBed", adt[10],
                            "TreatingSpecialty", adt[11], "Provider", adt[12], "AttendingPhysician", adt[13],
                            "LodgerWardLocation", adt[14], "LodgerRoom", adt[15]);
                    }
                }
                default -> {
                    // a data group this VistA does not keep: an empty DataSet
                }
            }
            xml.append(rows.length() == 0 ? "/>\n" : ">\n" + rows + "</DataSet>\n");
        }
        return xml.append("</Patient>").toString();
    }

    /** @return the first record of that kind for the patient, or one of empty fields */
    private static String[] first(VistaData data, String kind, String key, int fields)
    {
        List<String[]> records = data.patientService.getOrDefault(kind + "|" + key, List.of());
        if ( records.isEmpty() )
        {
            String[] empty = new String[fields];
            Arrays.fill(empty, "");
            return empty;
        }
        return records.get(0);
    }

    /** Appends an element with the attributes (name, value pairs). */
    private static void el(StringBuilder xml, String tag, String... attrs)
    {
        xml.append("<").append(tag);
        attrs(xml, attrs);
        xml.append("/>\n");
    }

    private static void attrs(StringBuilder xml, String... attrs)
    {
        for (int i = 0; i < attrs.length; i += 2)
        {
            xml.append(" ").append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append("\"");
        }
    }

    /** yyyy-mm-dd (or "") as a FileMan date */
    private static String fm(String isoDate)
    {
        if ( isoDate.isEmpty() )
        {
            return "";
        }
        LocalDate d = LocalDate.parse(isoDate);
        return String.format("%03d%02d%02d", d.getYear() - 1700, d.getMonthValue(), d.getDayOfMonth());
    }

    private static LocalDate fmToDate(String fmDate)
    {
        int d = Integer.parseInt(fmDate.substring(0, 7));
        return LocalDate.of(1700 + d / 10000, Math.max(d / 100 % 100, 1), Math.max(d % 100, 1));
    }

    private static String esc(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
