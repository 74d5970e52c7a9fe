package com.syrovia.stub.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the app's cloud server (LoginManager.sCloudURL), used because the real server
 * cannot be had here. It answers, on 127.0.0.1, the calls of LoginManager, UserManager,
 * ModelManager, LabelsManager, PrintManager, GlobalManager, FontManager, LogoManager and
 * DzCheckUpdate, in the envelope ApiResult.parse reads: {"statusCode": 0, "resultInfo": {...}},
 * or a status code of ApiResult with the message as resultInfo (an {message, stackTrace} object
 * for StatusCode_Exception). Parameters come from the query and, for POST, the form body.
 *
 * Everything is read from a data folder (sample: stubs/server/data):
 *   factories/&lt;factoryID&gt;/factory.properties   name, password, phone, flag, defaultUser
 *   factories/&lt;factoryID&gt;/models.properties    modelName=modelSeries, one a line
 *   factories/&lt;factoryID&gt;/templates/*.wdfx     templates of the factory's own login (type 1)
 *   factories/&lt;factoryID&gt;/users/&lt;userID&gt;/user.properties   name, password, managePassword, phone, flag
 *   factories/&lt;factoryID&gt;/users/&lt;userID&gt;/templates/*.wdfx  that user's templates
 *   font/&lt;groupName&gt;/&lt;fontName&gt;.zip      a zip holding &lt;fontName&gt;.ttf, served as /font/&lt;fontName&gt;.zip
 *   logo/&lt;group&gt;/&lt;subgroup&gt;/&lt;file&gt;        logo images, groupName "group/subgroup", served as /logo/...
 *   update/&lt;apkName&gt;_V.html and &lt;apkName&gt;.apk   the update check file and the apk, served as /update/...
 *   reports/print.log, reports/crash.log     written: one JSON line per print or crash report
 * Passwords are stored plain; the server compares the app's hash (CloudAccounts.hashPassword).
 * Every version is the newest modification time (ms) of the files it covers, so it changes when
 * one of them is added, changed or removed.
 *
 * Run: CloudServer &lt;data folder&gt; [port], or start(dataDir, port) and stop() in-process.
 */
public class CloudServer {

    public static final int DefaultPort = 18080;

    public static final int StatusCode_Success = 0;
    public static final int StatusCode_Exception = 1;
    public static final int StatusCode_ErrorParam = 2;
    public static final int StatusCode_WrongPassword = 10;
    public static final int StatusCode_NeedFactory = 11;
    public static final int StatusCode_NoPublicVisit = 12;
    public static final int StatusCode_NeedRelogin = 19;
    public static final int StatusCode_InvalidObj = 20;
    public static final int StatusCode_InvalidFile = 21;

    /**
     * An answer with a status code other than success; its message becomes resultInfo.
     */
    public static class ApiException extends Exception {
        public final int statusCode;

        public ApiException(int statusCode, String message) {
            super(message);
            this.statusCode = statusCode;
        }
    }

    protected static HttpServer sServer;
    protected static File sDataDir;
    protected static CloudAccounts sAccounts;

    public static void main(String[] args) throws IOException {
        int port = (args.length > 1) ? Integer.parseInt(args[1]) : DefaultPort;
        start(new File(args.length > 0 ? args[0] : "stubs/server/data"), port);
        System.out.println("Cloud server on http://127.0.0.1:" + port + "/ serving " + sDataDir.getAbsolutePath());
    }

    public static synchronized void start(File dataDir, int port) throws IOException {
        sDataDir = dataDir;
        sAccounts = new CloudAccounts(dataDir);
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        sServer.createContext("/", CloudServer::handle);
        sServer.start();
    }

    /**
     * Starts on a copy of the given data folder (the server writes its reports into the folder it
     * serves), made in workDir.
     */
    public static void startOnCopy(File dataDir, File workDir, int port) throws IOException {
        Path source = dataDir.toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = workDir.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        start(workDir, port);
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    protected static void handle(HttpExchange exchange) throws IOException {
        try {
            // The app writes font and logo paths with URLEncoder ('+' for a space).
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            if (path.startsWith("/api/")) {
                JSONObject envelope = new JSONObject(true);
                try {
                    Object resultInfo = api(path, parameters(exchange));
                    envelope.put("statusCode", StatusCode_Success);
                    envelope.put("resultInfo", resultInfo);
                } catch (ApiException e) {
                    envelope.put("statusCode", e.statusCode);
                    envelope.put("resultInfo", e.getMessage());
                } catch (Exception e) {
                    StringWriter stackTrace = new StringWriter();
                    e.printStackTrace(new PrintWriter(stackTrace));
                    JSONObject exception = new JSONObject(true);
                    exception.put("message", e.toString());
                    exception.put("stackTrace", stackTrace.toString());
                    envelope.put("statusCode", StatusCode_Exception);
                    envelope.put("resultInfo", exception);
                }
                send(exchange, 200, "application/json; charset=utf-8", envelope.toJSONString().getBytes(StandardCharsets.UTF_8));
            } else {
                File file = staticFile(path);
                if (file != null && file.isFile()) {
                    send(exchange, 200, path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
                }
            }
        } finally {
            exchange.close();
        }
    }

    protected static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The query parameters, and for a POST those of its form body, as NoHttp sends them.
     */
    protected static Map<String, String> parameters(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        addParameters(params, exchange.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            addParameters(params, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        return params;
    }

    protected static void addParameters(Map<String, String> params, String encoded) {
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int i = pair.indexOf('=');
                String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
                String value = (i < 0) ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
                params.put(key, value);
            }
        }
    }

    /**
     * /font/&lt;fontName&gt;.zip from any group folder under font/; /logo/... and /update/... from
     * the same path in the data folder. Null for anything outside these folders.
     */
    protected static File staticFile(String path) throws IOException {
        if (path.startsWith("/font/") && path.indexOf('/', 6) < 0) {
            for (File group : CloudAccounts.listDirs(new File(sDataDir, "font"))) {
                File file = new File(group, path.substring(6));
                if (file.isFile()) return file;
            }
            return null;
        }
        if (path.startsWith("/logo/") || path.startsWith("/update/")) {
            File file = new File(sDataDir, path.substring(1)).getCanonicalFile();
            File root = new File(sDataDir, path.substring(1, path.indexOf('/', 1))).getCanonicalFile();
            return file.toPath().startsWith(root.toPath()) ? file : null;
        }
        return null;
    }

    protected static Object api(String path, Map<String, String> params) throws Exception {
        switch (path) {
        case "/api/login":
            return loginResult(sAccounts.login(params));
        case "/api/login/hello":
            return hello(params.get("loginID"));
        case "/api/version":
            return userVersion(new JSONObject(true), sAccounts.resolve(params.get("loginID")));
        case "/api/user":
            return users(sAccounts.resolve(params.get("loginID")));
        case "/api/factory/model":
            return models(sAccounts.resolve(params.get("loginID")));
        case "/api/version/template":
            return templates(sAccounts.resolve(params.get("loginID")));
        case "/api/template":
            return template(sAccounts.resolve(params.get("loginID")), params.get("templateID"));
        case "/api/print":
            return report("print.log", params, "templateID", "factoryID", "userID", "pages", "printerSerialNo", "clientID", "loginID");
        case "/api/crash":
            return report("crash.log", params, "clientID", "printerSerialNo", "loginID", "flag", "detailInfo");
        case "/api/version/font":
            return version(newest(tree(new File(sDataDir, "font"))));
        case "/api/font":
            return fonts();
        case "/api/version/logo":
            return version(newest(tree(new File(sDataDir, "logo"))));
        case "/api/logo":
            return logos();
        default:
            throw new ApiException(StatusCode_ErrorParam, "Unknown API " + path);
        }
    }

    protected static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Login.LoginResult: the factory and user (User.FactoryUserInfo), login type, time, ID and
     * the three versions.
     */
    protected static JSONObject loginResult(CloudAccounts.Login login) {
        JSONObject result = new JSONObject(true);
        result.put("factoryID", login.factoryID());
        result.put("factoryName", login.factory.getProperty("name"));
        result.put("factoryPhone", login.factory.getProperty("phone"));
        result.put("factoryFlag", CloudAccounts.intValue(login.factory, "flag"));
        result.put("defaultUser", login.factory.getProperty("defaultUser"));
        if (login.user != null) {
            putUser(result, login.userDir.getName(), login.user);
        }
        result.put("loginType", login.loginType);
        result.put("loginTime", now());
        result.put("loginID", login.loginID());
        return userVersion(result, login);
    }

    protected static void putUser(JSONObject json, String userID, Properties user) {
        json.put("userID", userID);
        json.put("username", user.getProperty("name"));
        json.put("userPhone", user.getProperty("phone"));
        json.put("userFlag", CloudAccounts.intValue(user, "flag"));
        json.put("hasManagePassword", !user.getProperty("managePassword", "").isEmpty());
    }

    /**
     * Login.UserVersion: users from the factory and user files, models from models.properties,
     * templates from the login's template folder.
     */
    protected static JSONObject userVersion(JSONObject result, CloudAccounts.Login login) {
        List<File> userFiles = new ArrayList<>();
        userFiles.add(new File(login.factoryDir, "factory.properties"));
        userFiles.add(new File(login.factoryDir, "users"));
        for (File userDir : sAccounts.userDirs(login.factoryDir)) {
            userFiles.add(userDir);
            userFiles.add(new File(userDir, "user.properties"));
        }
        result.put("userVersion", newest(userFiles));
        result.put("templateVersion", newest(templateFiles(login)));
        result.put("modelVersion", newest(Arrays.asList(new File(login.factoryDir, "models.properties"))));
        return result;
    }

    /**
     * Login.HelloResult; without a loginID only the time, as nobody is logged in.
     */
    protected static JSONObject hello(String loginID) throws Exception {
        JSONObject result = new JSONObject(true);
        if (loginID != null && !loginID.isEmpty()) {
            CloudAccounts.Login login = sAccounts.resolve(loginID);
            userVersion(result, login);
            result.put("loginID", login.loginID());
        }
        result.put("helloTime", now());
        return result;
    }

    /** User.UserInfos of the login's factory */
    protected static JSONObject users(CloudAccounts.Login login) throws IOException {
        JSONArray items = new JSONArray();
        for (File userDir : sAccounts.userDirs(login.factoryDir)) {
            JSONObject item = new JSONObject(true);
            putUser(item, userDir.getName(), CloudAccounts.load(new File(userDir, "user.properties")));
            items.add(item);
        }
        JSONObject result = new JSONObject(true);
        result.put("version", userVersion(new JSONObject(), login).getString("userVersion"));
        result.put("factoryID", login.factoryID());
        result.put("items", items);
        return result;
    }

    /** Model.ModelInfos of the login's factory, sorted by model name */
    protected static JSONObject models(CloudAccounts.Login login) throws IOException {
        File file = new File(login.factoryDir, "models.properties");
        JSONArray items = new JSONArray();
        if (file.isFile()) {
            Properties models = CloudAccounts.load(file);
            List<String> names = new ArrayList<>(models.stringPropertyNames());
            names.sort(String.CASE_INSENSITIVE_ORDER);
            for (String name : names) {
                JSONObject item = new JSONObject(true);
                item.put("modelName", name);
                item.put("modelSeries", models.getProperty(name));
                items.add(item);
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("version", newest(Arrays.asList(file)));
        result.put("factoryID", login.factoryID());
        result.put("items", items);
        return result;
    }

    /** The template folder and its .wdfx files, sorted by name */
    protected static List<File> templateFiles(CloudAccounts.Login login) {
        List<File> files = new ArrayList<>();
        files.add(login.templateDir());
        File[] templates = login.templateDir().listFiles((dir, name) -> name.toLowerCase().endsWith(".wdfx"));
        if (templates != null) {
            Arrays.sort(templates);
            files.addAll(Arrays.asList(templates));
        }
        return files;
    }

    /**
     * Template.TemplateInfo of a .wdfx file: its base name is the ID, the label's labelName (or
     * name) element the name, its time the version.
     */
    protected static JSONObject templateInfo(File file) throws Exception {
        String templateID = file.getName().substring(0, file.getName().length() - ".wdfx".length());
        String templateName = templateID;
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ("labelName".equals(node.getNodeName()) || "name".equals(node.getNodeName()))
                    && !node.getTextContent().trim().isEmpty()) {
                templateName = node.getTextContent().trim();
                break;
            }
        }
        JSONObject info = new JSONObject(true);
        info.put("templateName", templateName);
        info.put("templateID", templateID);
        info.put("templateVersion", String.valueOf(file.lastModified()));
        info.put("templateFlag", 0);
        info.put("templateState", 0);
        return info;
    }

    /** Template.TemplateInfos of the login's template folder */
    protected static JSONObject templates(CloudAccounts.Login login) throws Exception {
        List<File> files = templateFiles(login);
        JSONArray items = new JSONArray();
        for (File file : files.subList(1, files.size())) {
            items.add(templateInfo(file));
        }
        JSONObject result = new JSONObject(true);
        result.put("version", newest(files));
        result.put("items", items);
        return result;
    }

    /** Template.TemplateResult: the info and the whole .wdfx text as templateContent */
    protected static JSONObject template(CloudAccounts.Login login, String templateID) throws Exception {
        File file = new File(login.templateDir(), templateID + ".wdfx");
        if (templateID == null || templateID.isEmpty() || templateID.contains("/") || templateID.startsWith(".") || !file.isFile()) {
            throw new ApiException(StatusCode_InvalidFile, "No template " + templateID);
        }
        JSONObject result = templateInfo(file);
        result.put("templateContent", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        return result;
    }

    /**
     * Appends the report (Print.PrintInfo or Crash.CrashRequest) with its time as one JSON line to
     * reports/&lt;fileName&gt; and answers it.
     */
    protected static synchronized JSONObject report(String fileName, Map<String, String> params, String... keys) throws IOException {
        JSONObject report = new JSONObject(true);
        for (String key : keys) {
            String value = params.get(key);
            // pages (Print.PrintInfo) and flag (Crash.CrashRequest) are ints
            boolean number = ("pages".equals(key) || "flag".equals(key)) && value != null && !value.isEmpty();
            report.put(key, number ? Integer.valueOf(value.trim()) : value);
        }
        JSONObject line = new JSONObject(true);
        line.put("time", now());
        line.putAll(report);
        File file = new File(sDataDir, "reports/" + fileName);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (line.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return report;
    }

    /** ApiResult.Version */
    protected static JSONObject version(String version) {
        JSONObject result = new JSONObject(true);
        result.put("version", version);
        return result;
    }

    /** Font.FontInfos: each font/&lt;groupName&gt;/&lt;fontName&gt;.zip */
    protected static JSONObject fonts() {
        File fontDir = new File(sDataDir, "font");
        JSONArray items = new JSONArray();
        for (File group : CloudAccounts.listDirs(fontDir)) {
            File[] zips = group.listFiles((dir, name) -> name.toLowerCase().endsWith(".zip"));
            if (zips == null) continue;
            Arrays.sort(zips);
            for (File zip : zips) {
                JSONObject item = new JSONObject(true);
                item.put("groupName", group.getName());
                item.put("fontName", zip.getName().substring(0, zip.getName().length() - ".zip".length()));
                item.put("fontVersion", String.valueOf(zip.lastModified()));
                items.add(item);
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("version", newest(tree(fontDir)));
        result.put("items", items);
        return result;
    }

    /** LogoManager.LogoInfos: each logo/&lt;group&gt;/&lt;subgroup&gt;/&lt;file&gt; */
    protected static JSONObject logos() {
        File logoDir = new File(sDataDir, "logo");
        List<File> files = tree(logoDir);
        JSONArray items = new JSONArray();
        for (File file : files) {
            if (file.isFile()) {
                String relative = logoDir.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
                JSONObject item = new JSONObject(true);
                item.put("groupName", relative.substring(0, Math.max(0, relative.lastIndexOf('/'))));
                item.put("downloadURL", "logo/" + relative);
                item.put("logoVersion", String.valueOf(file.lastModified()));
                items.add(item);
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("version", newest(files));
        result.put("items", items);
        return result;
    }

    /** The folder and everything under it, sorted by path */
    protected static List<File> tree(File dir) {
        List<File> files = new ArrayList<>();
        files.add(dir);
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    files.addAll(tree(child));
                } else {
                    files.add(child);
                }
            }
        }
        return files;
    }

    /** The newest modification time (ms) of the files that exist, "0" if none */
    protected static String newest(List<File> files) {
        long newest = 0;
        for (File file : files) {
            newest = Math.max(newest, file.lastModified());
        }
        return String.valueOf(newest);
    }
}
