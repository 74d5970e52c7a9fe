package com.syrovia.stub.cloud;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the accounts of the app's cloud server, used because the real server cannot be
 * had here: factories, users and their logins, read from the data folder that CloudServer
 * documents (factories/&lt;factoryID&gt;/factory.properties and users/&lt;userID&gt;/user.properties).
 *
 * The login types, status codes and flags are those of com.syrovia.weida_label.model.Login,
 * ApiResult and User. A loginID is "factoryID:userID:loginType:hash", the hash taken over the
 * first three parts and the password that logged in, so it stays valid across restarts and turns
 * invalid (NeedRelogin) when that password changes.
 */
public class CloudAccounts {

    public static final int LoginType_FactoryName = 1;
    public static final int LoginType_FactoryPassword = 2;
    public static final int LoginType_ManagePassword = 3;
    public static final int LoginType_UserPassword = 4;
    public static final int LoginType_FactoryPublic = 5;
    public static final int LoginType_UserPublic = 6;

    /** FactoryInfo.Flag_PublicVisit: the factory may be logged in without a password */
    public static final int FactoryFlag_PublicVisit = 0x01;
    /** UserInfo.Flag_NoPublicVisit: the user may not be logged in without a password */
    public static final int UserFlag_NoPublicVisit = 0x01;

    protected final File mDataDir;

    public CloudAccounts(File dataDir) {
        mDataDir = dataDir;
    }

    /**
     * A logged-in factory or user, as a loginID names it.
     */
    public class Login {
        public final File factoryDir;
        public final Properties factory;
        /** null for a login of the factory itself */
        public final File userDir;
        public final Properties user;
        public final int loginType;

        Login(File factoryDir, File userDir, int loginType) throws IOException {
            this.factoryDir = factoryDir;
            this.factory = load(new File(factoryDir, "factory.properties"));
            this.userDir = userDir;
            this.user = (userDir == null) ? null : load(new File(userDir, "user.properties"));
            this.loginType = loginType;
        }

        public String factoryID() {
            return factoryDir.getName();
        }

        public String userID() {
            return (userDir == null) ? "" : userDir.getName();
        }

        /** The password this login was made with, plain; empty for a public login */
        String credential() {
            switch (loginType) {
            case LoginType_FactoryName:
            case LoginType_FactoryPassword:
                return factory.getProperty("password", "");
            case LoginType_ManagePassword:
                return user.getProperty("managePassword", "");
            case LoginType_UserPassword:
                return user.getProperty("password", "");
            default:
                return "";
            }
        }

        public String loginID() {
            String head = factoryID() + ":" + userID() + ":" + loginType;
            return head + ":" + hashPassword(head + ":" + credential());
        }

        /** The folder of the templates this login sees: the user's, or the factory's own */
        public File templateDir() {
            return new File((userDir == null) ? factoryDir : userDir, "templates");
        }
    }

    /**
     * The hash the app sends as password: DzString.dothanHash, i.e. DzMD5.getMD5(password + "@"),
     * 32 uppercase hex digits of the MD5 of the UTF-8 bytes.
     */
    public static String hashPassword(String password) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((password + "@").getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Properties load(File file) throws IOException {
        Properties props = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            props.load(reader);
        }
        return props;
    }

    public List<File> factoryDirs() {
        return listDirs(new File(mDataDir, "factories"));
    }

    public List<File> userDirs(File factoryDir) {
        return listDirs(new File(factoryDir, "users"));
    }

    protected static List<File> listDirs(File dir) {
        List<File> dirs = new ArrayList<>();
        File[] files = dir.listFiles(File::isDirectory);
        if (files != null) {
            Arrays.sort(files);
            dirs.addAll(Arrays.asList(files));
        }
        return dirs;
    }

    /**
     * The factory whose name, or failing that whose ID, is the given one, ignoring case.
     */
    protected File findFactory(String name) throws IOException {
        for (File dir : factoryDirs()) {
            if (name.equalsIgnoreCase(load(new File(dir, "factory.properties")).getProperty("name"))) {
                return dir;
            }
        }
        for (File dir : factoryDirs()) {
            if (name.equalsIgnoreCase(dir.getName())) {
                return dir;
            }
        }
        return null;
    }

    protected File findUser(File factoryDir, String username) throws IOException {
        for (File dir : userDirs(factoryDir)) {
            if (username.equalsIgnoreCase(load(new File(dir, "user.properties")).getProperty("name"))) {
                return dir;
            }
        }
        return null;
    }

    protected static int intValue(Properties props, String key) {
        return Integer.parseInt(props.getProperty(key, "0").trim());
    }

    /**
     * POST /api/login as LoginManager.login sends it: without factoryName the username names a
     * factory (its password gives type 1) and, when it only names a user, NeedFactory (11) asks
     * for the factory; with factoryName the username names a user of that factory, logged in by
     * the factory password (2), the user's manage password (3) or the user's password (4). An
     * empty password is a public login (5 for the factory, 6 for a user) where the flags allow it.
     */
    public Login login(Map<String, String> params) throws IOException, CloudServer.ApiException {
        String factoryName = params.getOrDefault("factoryName", "").trim();
        String username = params.getOrDefault("username", "").trim();
        String password = params.getOrDefault("password", "");
        boolean publicVisit = password.isEmpty() || password.equals(hashPassword(""));

        if (factoryName.isEmpty()) {
            File factoryDir = findFactory(username);
            if (factoryDir == null) {
                for (File dir : factoryDirs()) {
                    if (findUser(dir, username) != null) {
                        throw new CloudServer.ApiException(CloudServer.StatusCode_NeedFactory, "Factory name needed for user " + username);
                    }
                }
                throw new CloudServer.ApiException(CloudServer.StatusCode_InvalidObj, "No factory or user " + username);
            }
            Properties factory = load(new File(factoryDir, "factory.properties"));
            if (password.equals(hashPassword(factory.getProperty("password", "")))) {
                return new Login(factoryDir, null, LoginType_FactoryName);
            }
            if (publicVisit) {
                if ((intValue(factory, "flag") & FactoryFlag_PublicVisit) == 0) {
                    throw new CloudServer.ApiException(CloudServer.StatusCode_NoPublicVisit, "No public visit to " + username);
                }
                String defaultUser = factory.getProperty("defaultUser", "");
                File userDir = new File(factoryDir, "users/" + defaultUser);
                return new Login(factoryDir, (defaultUser.isEmpty() || !userDir.isDirectory()) ? null : userDir, LoginType_FactoryPublic);
            }
            throw new CloudServer.ApiException(CloudServer.StatusCode_WrongPassword, "Wrong password");
        }

        File factoryDir = findFactory(factoryName);
        if (factoryDir == null) {
            throw new CloudServer.ApiException(CloudServer.StatusCode_InvalidObj, "No factory " + factoryName);
        }
        File userDir = findUser(factoryDir, username);
        if (userDir == null) {
            throw new CloudServer.ApiException(CloudServer.StatusCode_InvalidObj, "No user " + username + " in " + factoryName);
        }
        Properties factory = load(new File(factoryDir, "factory.properties"));
        Properties user = load(new File(userDir, "user.properties"));
        if (password.equals(hashPassword(factory.getProperty("password", "")))) {
            return new Login(factoryDir, userDir, LoginType_FactoryPassword);
        }
        String managePassword = user.getProperty("managePassword", "");
        if (!managePassword.isEmpty() && password.equals(hashPassword(managePassword))) {
            return new Login(factoryDir, userDir, LoginType_ManagePassword);
        }
        if (password.equals(hashPassword(user.getProperty("password", "")))) {
            return new Login(factoryDir, userDir, LoginType_UserPassword);
        }
        if (publicVisit) {
            if ((intValue(factory, "flag") & FactoryFlag_PublicVisit) == 0 || (intValue(user, "flag") & UserFlag_NoPublicVisit) != 0) {
                throw new CloudServer.ApiException(CloudServer.StatusCode_NoPublicVisit, "No public visit to " + username);
            }
            return new Login(factoryDir, userDir, LoginType_UserPublic);
        }
        throw new CloudServer.ApiException(CloudServer.StatusCode_WrongPassword, "Wrong password");
    }

    /**
     * The login a loginID names; NeedRelogin (19) when it names none or its password has changed.
     */
    public Login resolve(String loginID) throws IOException, CloudServer.ApiException {
        String[] parts = (loginID == null) ? new String[0] : loginID.split(":", -1);
        if (parts.length == 4 && !parts[0].isEmpty() && parts[2].matches("[1-6]")) {
            File factoryDir = new File(mDataDir, "factories/" + parts[0]);
            File userDir = parts[1].isEmpty() ? null : new File(factoryDir, "users/" + parts[1]);
            if (factoryDir.isDirectory() && (userDir == null || userDir.isDirectory())
                    && !parts[0].contains("/") && !parts[1].contains("/") && !parts[0].startsWith(".") && !parts[1].startsWith(".")) {
                Login login = new Login(factoryDir, userDir, Integer.parseInt(parts[2]));
                if (login.loginID().equals(loginID)) {
                    return login;
                }
            }
        }
        throw new CloudServer.ApiException(CloudServer.StatusCode_NeedRelogin, "Login again");
    }
}
