// Stand-in for the two servers that the app names and that can't be had here: the recipe upload
// (POST http://recipe-upload.example/_android/new_recipe/) and the more-recipes feed
// (GET https://apps.example/_android/morerecipes.json and the images it names). It listens on this
// machine as an HTTP proxy: the app's JVM reaches it through http(s).proxyHost/proxyPort; an https
// request arrives as CONNECT, after which it speaks TLS itself with the certificate that the build
// makes for apps.example (target/standin/server.p12).
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StandInServer {

    public static final String UPLOAD = "recipe-upload.example/_android/new_recipe/";
    public static final String FEED_HOST = "apps.example";
    public static final String FEED_PATH = "/_android/";

    private final ServerSocket mServerSocket;
    private final SSLContext mSslContext;
    private final File mDataDir;
    private final File mUploadDir;

    public StandInServer(int port, File keyStore, File dataDir, File uploadDir) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        mSslContext = SSLContext.getInstance("TLS");
        mSslContext.init(kmf.getKeyManagers(), null, null);
        mDataDir = dataDir;
        mUploadDir = uploadDir;
        mUploadDir.mkdirs();
        mServerSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "stand-in server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    public File getUploadDir() {
        return mUploadDir;
    }

    private void acceptLoop() {
        while (!mServerSocket.isClosed()) {
            try {
                final Socket socket = mServerSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = readHeaders(in);
            if (request[0].equals("CONNECT")) {
                String host = request[1].split(":")[0];
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket tls = (SSLSocket) mSslContext.getSocketFactory()
                        .createSocket(s, host, s.getPort(), true);
                tls.setUseClientMode(false);
                DataInputStream tlsIn = new DataInputStream(tls.getInputStream());
                String[] inner = readLine(tlsIn).split(" ");
                Map<String, String> innerHeaders = readHeaders(tlsIn);
                handle(inner[0], host + inner[1], readBody(tlsIn, innerHeaders), tls.getOutputStream());
                tls.close();
            } else {
                URI uri = URI.create(request[1]);
                handle(request[0], uri.getHost() + uri.getRawPath(), readBody(in, headers), s.getOutputStream());
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("stand-in server: " + e);
        }
    }

    private void handle(String method, String target, byte[] body, OutputStream out) throws IOException {
        if (method.equals("POST") && target.equals(UPLOAD)) {
            String recipe = new String(body, StandardCharsets.UTF_8);
            if (isRecipe(recipe)) {
                File stored = new File(mUploadDir, "recipe-" + System.nanoTime() + ".json");
                Files.write(stored.toPath(), body);
                respond(out, 200, "application/json", "{\"success\":true}".getBytes(StandardCharsets.UTF_8));
            } else {
                respond(out, 400, "application/json", "{\"success\":false}".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        File feedFile = target.startsWith(FEED_HOST + FEED_PATH)
                ? new File(mDataDir, target.substring((FEED_HOST + FEED_PATH).length())) : null;
        if (method.equals("GET") && feedFile != null && feedFile.isFile()) {
            respond(out, 200, feedFile.getName().endsWith(".json") ? "application/json" : "image/png",
                    Files.readAllBytes(feedFile.toPath()));
        } else {
            respond(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // A recipe has a name, category, directions, an image and at least one ingredient
    static boolean isRecipe(String body) {
        try {
            JSONObject recipe = new JSONObject(body);
            JSONArray ingredients = recipe.getJSONArray("ingredients");
            for (String key : new String[]{"name", "category", "directions", "image"}) {
                if (recipe.getString(key).trim().isEmpty()) {
                    return false;
                }
            }
            return ingredients.length() > 0 && !ingredients.getString(0).trim().isEmpty();
        } catch (JSONException e) {
            return false;
        }
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 400 ? " Bad Request" : " Not Found")
                + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static String readLine(DataInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private static Map<String, String> readHeaders(DataInputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        return headers;
    }

    private static byte[] readBody(DataInputStream in, Map<String, String> headers) throws IOException {
        byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
        in.readFully(body);
        return body;
    }

    // Runs the stand-in on its own, on the port -Dstandin.port (8099 by default)
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Integer.getInteger("standin.port", 8099),
                new File("target/standin/server.p12"), new File("stubs/server/data"), new File("target/standin/uploads"));
        System.out.println("stand-in server on 127.0.0.1:" + server.getPort() + ", uploads in " + server.getUploadDir());
        Thread.currentThread().join();
    }
}
