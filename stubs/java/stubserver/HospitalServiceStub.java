/*
 * Stand-in for the hospital's web service (services.hospital.example and services.clinic.example,
 * /mobileApp/mobileapp.asmx/<Method>), its doctors' pictures and the error log service
 * (errorlog.example), none of which can be had here. Plain JDK: it serves http on one port and
 * https on another with the self-signed key that the build makes, from the seed data in
 * stubs/server/seed.txt and from what earlier calls stored. Replies have the service's shape: a
 * JSON array inside an XML string element, so '&' arrives as "&amp;".
 *
 * Run: java stubs/java/stubserver/HospitalServiceStub.java [httpPort httpsPort]   (80 and 443 by
 * default; the app's host names reach it through stubs/hosts, given as -Djdk.net.hosts.file).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HospitalServiceStub {
    private static final DateTimeFormatter HISTORY_DATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US);
    private static final DateTimeFormatter TIME_12 = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    private static final String RECORD_NOT_FOUND = "[{\"Message\":\"Record Not Found\"}]";
    private static HospitalServiceStub running;

    /** Feedback and error log texts received, in order; each is also printed. */
    public final List<String> feedback = new ArrayList<>();
    public final List<String> errorLogs = new ArrayList<>();
    /** Paths of the calls that came over plain http, in order. */
    public final List<String> plainCalls = new CopyOnWriteArrayList<>();
    /** The last OTP sent to each phone number, as its text message would tell the user. */
    public final Map<String, String> otps = new HashMap<>();
    /** While true every call answers as a failing server does: HTTP 503 and a plain text page. */
    public volatile boolean outage;

    private final Map<String, String> departments = new LinkedHashMap<>();
    private final Map<String, String[]> doctors = new LinkedHashMap<>();
    private final List<String[]> schedules = new ArrayList<>();
    private final List<String[]> blocks = new ArrayList<>();
    private final Map<String, String[]> patients = new LinkedHashMap<>();
    private final List<Appointment> appointments = new ArrayList<>();
    private final Map<String, String> packages = new LinkedHashMap<>();
    private final List<String[]> items = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] picture;
    private int nextNumber = 6000;

    private static class Appointment {
        final String id, patientId, doctorId, receiptNo;
        final LocalDate date;
        final LocalTime time;
        final double amount;

        Appointment(String id, String patientId, String doctorId, LocalDate date, LocalTime time, double amount,
                    String receiptNo) {
            this.id = id;
            this.patientId = patientId;
            this.doctorId = doctorId;
            this.date = date;
            this.time = time;
            this.amount = amount;
            this.receiptNo = receiptNo;
        }
    }

    public static void main(String[] args) throws Exception {
        int http = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        int https = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        start(http, https);
        System.out.println("Hospital service stand-in on http " + http + " and https " + https);
    }

    /** Starts the server once per JVM, from stubs/server and the build's target/stub-server.jks. */
    public static synchronized HospitalServiceStub start(int httpPort, int httpsPort) throws Exception {
        if (running == null) {
            running = new HospitalServiceStub(Paths.get("stubs/server"));
            running.listen(httpPort, httpsPort, Paths.get("target/stub-server.jks"));
        }
        return running;
    }

    HospitalServiceStub(Path folder) throws IOException {
        picture = Files.readAllBytes(folder.resolve("doctor.png"));
        LocalDate today = LocalDate.now();
        for (String line : Files.readAllLines(folder.resolve("seed.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "department": departments.put(f[1], f[2]); break;
                case "doctor": doctors.put(f[1], f); break;
                case "schedule": schedules.add(f); break;
                case "block": blocks.add(new String[]{f[1], today.plusDays(Integer.parseInt(f[2])).toString(), f[3], f[4]}); break;
                case "patient": patients.put(f[1], f); break;
                case "package": packages.put(f[1], f[2]); break;
                case "item": items.add(f); break;
                case "appointment":
                    appointments.add(new Appointment(f[1], f[2], f[3], today.plusDays(Integer.parseInt(f[4])),
                            LocalTime.parse(f[5]), Double.parseDouble(f[6]), f[7]));
                    break;
                default: throw new IOException("Unknown seed line: " + line);
            }
        }
    }

    private void listen(int httpPort, int httpsPort, Path keyStore) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.createContext("/", this::handle);
        http.start();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.start();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!(exchange instanceof HttpsExchange)) {
            plainCalls.add(path);
        }
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        byte[] body;
        String type = "text/xml; charset=utf-8";
        int status = 200;
        if (outage) {
            body = "Service Unavailable".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
            status = 503;
        } else if (path.startsWith("/images/")) {
            body = picture;
            type = "image/png";
        } else if (path.endsWith("/LogError/setErrorLog")) {
            record(errorLogs, "Error log: " + params.get("ErrorText"));
            body = "{\"status\":\"logged\"}".getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else {
            String method = path.substring(path.lastIndexOf('/') + 1);
            body = xml(answer(method, params)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The service's answer to one method call, before it is wrapped in XML. */
    String answer(String method, Map<String, String> p) {
        switch (method) {
            case "LoadDepartment": {
                StringJoiner rows = new StringJoiner(",", "[", "]");
                departments.forEach((id, name) -> rows.add(obj("DepartmentId", id, "Department", name)));
                return rows.toString();
            }
            case "LoadDoctor":
                return doctorRows(null);
            case "LoadDoctorByDoctorId":
                return doctorRows(p.get("Doctor_ID"));
            case "ViewAppointmentByDoctor": {
                StringJoiner rows = new StringJoiner(",", "[", "]");
                for (Appointment a : appointments) {
                    if (a.doctorId.equals(p.get("Doctorid")) && a.date.toString().equals(p.get("AppDate"))) {
                        rows.add(obj("AppointmentTime", a.time + ":00"));
                    }
                }
                return found(rows);
            }
            case "ListofBlockTimeByDoctor": {
                StringJoiner rows = new StringJoiner(",", "[", "]");
                for (String[] b : blocks) {
                    String month = LocalDate.parse(b[1]).getMonth().getDisplayName(TextStyle.FULL, Locale.US);
                    if (b[0].equals(p.get("Doctor_Id")) && month.equals(p.get("MonthName"))) {
                        rows.add(obj("BlockDate", b[1], "FromTime", b[2], "ToTime", b[3]));
                    }
                }
                return found(rows);
            }
            case "LoadTimeSlot": {
                StringJoiner rows = new StringJoiner(",", "[", "]");
                LocalDate date = date(p.get("Date"));
                for (String[] s : schedules) {
                    if (date != null && s[1].equals(p.get("DoctorId")) && s[2].equals(weekday(date.getDayOfWeek()))) {
                        rows.add(obj("StartTime", s[3], "EndTime", s[4], "AvgTime", s[5]));
                    }
                }
                return found(rows);
            }
            case "GetHealthPackage": {
                StringJoiner rows = new StringJoiner(",", "[", "]");
                packages.forEach((id, name) -> rows.add(obj("PackageID", id, "PackageName", name)));
                return rows.toString();
            }
            case "GetPackageDetail": {
                StringJoiner rows = new StringJoiner(",", "[", "]");
                for (String[] i : items) {
                    if (i[1].equals(p.get("PackageID"))) {
                        rows.add(obj("ItemType", i[2], "PkgService", i[3]));
                    }
                }
                return found(rows);
            }
            case "Feedback":
                record(feedback, "Feedback from " + p.get("Name") + " (" + p.get("Mobile") + ", "
                        + p.get("SenderEmailID") + "): " + p.get("FeedbackText"));
                return "Mail Sent";
            case "LoadPatientData": {
                StringJoiner rows = new StringJoiner(",", "[", "]");
                for (String[] patient : patients.values()) {
                    if (patient[1].equals(p.get("PatientId")) || patient[2].equals(p.get("Mobile"))) {
                        rows.add(obj("Patient_Id", patient[1], "Title", patient[3], "PatientName", patient[4]));
                    }
                }
                return rows.toString();
            }
            case "LoadAppointmentHistory": {
                StringJoiner rows = new StringJoiner(",", "[", "]");
                for (Appointment a : appointments) {
                    if (a.patientId.equals(p.get("Patient_Id"))) {
                        rows.add(obj("AppID", a.id, "DoctorId", a.doctorId, "DoctorName", doctors.get(a.doctorId)[2],
                                "AppDate", a.date.format(HISTORY_DATE), "AppTime", a.time.format(TIME_12),
                                "Amount", a.amount, "ReceiptNo", a.receiptNo));
                    }
                }
                return found(rows);
            }
            case "GenerateOTP": {
                String otp;
                do {
                    otp = String.valueOf(1000 + random.nextInt(9000));
                } while (otp.equals(otps.get(p.get("Phone"))));
                otps.put(p.get("Phone"), otp);
                System.out.println("[hospital service stand-in] OTP for " + p.get("Phone") + ": " + otp);
                return "[" + obj("OTP", otp) + "]";
            }
            case "GenerateAppointmentWithPayment":
                return book(p);
            case "CancelAppointment":
                for (Appointment a : appointments) {
                    if (a.id.equals(p.get("AppID")) && a.doctorId.equals(p.get("Doctor_Id"))) {
                        appointments.remove(a);
                        return "[" + obj("status", "Success", "message", "Appointment " + a.id + " cancelled") + "]";
                    }
                }
                return "[" + obj("status", "Failed", "message", "No such appointment") + "]";
            default:
                return "Unknown method " + method;
        }
    }

    /** GenerateAppointmentWithPayment: checks the booking's rules, then stores it. */
    private String book(Map<String, String> p) {
        LocalDate date = date(p.get("AppDate"));
        LocalTime time;
        try {
            time = LocalTime.parse(p.getOrDefault("AppTime", "").toUpperCase(Locale.US), TIME_12);
        } catch (RuntimeException e) {
            time = null;
        }
        String doctorId = p.get("Doctor_Id");
        if (date == null || time == null || !patients.containsKey(p.get("Patient_Id")) || !doctors.containsKey(doctorId)
                || p.getOrDefault("PaymentRefNo", "").isEmpty()) {
            return "Invalid request: " + p;
        }
        if (LocalDateTime.of(date, time).isBefore(LocalDateTime.now())) {
            return refusal("Back time appointment cannot be taken");
        }
        if (date.isAfter(LocalDate.now().plusDays(2))) {
            return refusal("More than two days future data can't be taken");
        }
        if (!works(doctorId, date, time) || taken(doctorId, date, time)) {
            return refusal("Doctor is not available for this particular time");
        }
        String amount = p.getOrDefault("Amount", "");
        Appointment a = new Appointment("A" + ++nextNumber, p.get("Patient_Id"), doctorId, date, time,
                amount.isEmpty() ? 0 : Double.parseDouble(amount), "R" + nextNumber);
        appointments.add(a);
        return "[" + obj("AppointmentID", a.id, "PaymentRefNo", p.get("PaymentRefNo"),
                "TransactionRefNo", p.get("TransactionRefNo")) + "]";
    }

    /** On a slot of the weekday's schedule and outside the blocked times. */
    private boolean works(String doctorId, LocalDate date, LocalTime time) {
        for (String[] b : blocks) {
            if (b[0].equals(doctorId) && b[1].equals(date.toString())
                    && !time.isBefore(LocalTime.parse(b[2])) && time.isBefore(LocalTime.parse(b[3]))) {
                return false;
            }
        }
        for (String[] s : schedules) {
            if (s[1].equals(doctorId) && s[2].equals(weekday(date.getDayOfWeek()))) {
                int start = LocalTime.parse(s[3]).toSecondOfDay() / 60, end = LocalTime.parse(s[4]).toSecondOfDay() / 60;
                int minute = time.toSecondOfDay() / 60;
                if (minute >= start && minute < end && (minute - start) % Integer.parseInt(s[5]) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean taken(String doctorId, LocalDate date, LocalTime time) {
        for (Appointment a : appointments) {
            if (a.doctorId.equals(doctorId) && a.date.equals(date) && a.time.equals(time)) {
                return true;
            }
        }
        return false;
    }

    private String doctorRows(String doctorId) {
        StringJoiner rows = new StringJoiner(",", "[", "]");
        for (String[] s : schedules) {
            String[] d = doctors.get(s[1]);
            if (doctorId == null || d[1].equals(doctorId)) {
                boolean picture = d[5].equals("YES");
                rows.add(obj("DoctorId", d[1], "DoctorName", d[2], "Department", departments.get(d[3]),
                        "Image", d[5], "ImageURL", picture ? "http://services.hospital.example/images/" + d[1] + ".png" : "",
                        "Day", s[2], "StartTime", s[3] + ":00", "EndTime", s[4] + ":00", "DoctorFee", d[4]));
            }
        }
        return rows.toString();
    }

    private static String refusal(String message) {
        return "[" + obj("Message", message) + "]";
    }

    private static String found(StringJoiner rows) {
        return rows.length() > 2 ? rows.toString() : RECORD_NOT_FOUND;
    }

    private static String weekday(DayOfWeek day) {
        return day.getDisplayName(TextStyle.FULL, Locale.US);
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void record(List<String> list, String text) {
        list.add(text);
        System.out.println("[hospital service stand-in] " + text);
    }

    /** A JSON object of key, value pairs; numbers stay unquoted. */
    private static String obj(Object... keysAndValues) {
        StringJoiner json = new StringJoiner(",", "{", "}");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            json.add("\"" + keysAndValues[i] + "\":" + (v instanceof Number ? v.toString()
                    : "\"" + String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\"") + "\""));
        }
        return json.toString();
    }

    private static String xml(String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">"
                + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string>";
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
