package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Stand-in for the company server (the DSD REST services under /DSD/API/*.svc, /DSD/Operations/API and
 * /PDS/PharmaDistribution/API, and the COA host's /fa/visitor-opr paths), which can't be had. A plain HTTP
 * server on 127.0.0.1 that loads its data from a seed file (stubs/server/seed.json), keeps what the app sends
 * and answers later requests from what it holds.
 *
 * <ul>
 *   <li>system.svc: session hands out an RSA public key (hex modulus and exponent); newLogin and
 *   changePassword decrypt "sessionId**password" and check it against the seed's users; now is the clock.</li>
 *   <li>getLatestVersion, getLatestAPK: the held package's version and its bytes, part by part.</li>
 *   <li>GET &lt;svc&gt;/&lt;name&gt;/...: the seed's data entry of that name; lists taking FromIndex and
 *   RecordCount (the last two path segments) are paged.</li>
 *   <li>POST calculate*: prices the document's lines from the held prices (productsPrices), a line sent with a price
 *   but no fee (a unit price typed in the app's line dialog) at that price, and totals them.</li>
 *   <li>POST place*, submit*, deliver*, issue*, register-order: checks the customer and prices the lines, holds the
 *   document under a server id and number and answers a result per document (status 0, the document back);
 *   an unknown customer or a line without a price is a server error (HTTP 500 with ERROR_CODE and a Base64
 *   ERROR_MESSAGE, as the app reads it).</li>
 *   <li>getInvoiceDataForModification: the held invoice of that id (or the issued latest invoice); missedPolicies: the
 *   held policies of the asked ids; GetReturnInvoiceByPelriVo: a return invoice issued
 *   from the held return permit of that id.</li>
 *   <li>getDistributionAssignment: the held tour's distribution assignment of that id.</li>
 *   <li>POST getReport: the held report of that id printed as an image: the count and total of the orders received in the sent date range.</li>
 *   <li>POST customerAttachmentsQuery, customerAttachments (productAttachmentsQuery, productAttachments alike): the
 *   customers whose held attachments changed since the sent dates, and one customer's new, changed and deleted
 *   attachments against those the app holds.</li>
 *   <li>POST delete*, cancel*, deactivate*: drops the held documents of those ids; finishTour marks the tour finished.</li>
 *   <li>Other POSTs are queries answered from the data entry of their name, or are held as sent.</li>
 *   <li>/fa/visitor-opr/...: the COA visitor paths (see {@link #visitor}).</li>
 * </ul>
 */
public class CompanyServer {

    public static final String SEED = "stubs/server/seed.json";

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer http;
    private final java.net.ServerSocket front = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
    private final KeyPair keys;
    private final JsonObject data;
    private final List<JsonObject> users = new ArrayList<>();
    private final List<String> sessions = new ArrayList<>();
    private final Map<String, List<JsonElement>> received = new HashMap<>();
    private long nextId = 1000;
    private final java.util.Set<String> delivered = new java.util.HashSet<>();

    private CompanyServer(JsonObject seed) throws Exception {
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.add(user.getAsJsonObject());
        }
        data = seed.getAsJsonObject("data");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts the server on a free port of 127.0.0.1 with the seed file at the given path. */
    public static CompanyServer start(File seedFile) throws Exception {
        JsonObject seed;
        try (Reader reader = Files.newBufferedReader(seedFile.toPath(), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        CompanyServer server = new CompanyServer(seed);
        server.http.start();
        Thread accept = new Thread(server::front);
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    public static CompanyServer start() throws Exception {
        return start(new File(SEED));
    }

    public void stop() {
        http.stop(0);
        try {
            front.close();
        } catch (IOException ignored) {
        }
    }

    /** The base address the app's server host settings take, e.g. http://127.0.0.1:41234 */
    public String url() {
        return "http://127.0.0.1:" + front.getLocalPort();
    }

    /** While set, the server is down: each request's connection is closed unanswered. */
    public volatile boolean down;

    /**
     * The app puts ids as JSON in a path (missedPolicies/[901]), which HttpServer refuses (400) before any handler:
     * this front takes the connections, percent-encodes the brackets of each request line and passes the rest on.
     */
    private void front() {
        while (!front.isClosed()) {
            try {
                java.net.Socket client = front.accept(), server = new java.net.Socket("127.0.0.1", http.getAddress().getPort());
                pass(() -> server.getInputStream().transferTo(client.getOutputStream()), client, server);
                pass(() -> requests(new java.io.BufferedInputStream(client.getInputStream()), server.getOutputStream()), client, server);
            } catch (IOException ignored) {
            }
        }
    }

    private void requests(InputStream in, OutputStream out) throws IOException {
        while (true) {
            java.io.ByteArrayOutputStream head = new java.io.ByteArrayOutputStream();
            for (int b; !head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n"); head.write(b)) {
                if ((b = in.read()) < 0) return;
                if (head.size() == 0 && (b < 'A' || b > 'Z')) {
                    // not an HTTP request line (a TLS hello): passed on as it comes
                    out.write(head.toByteArray());
                    out.write(b);
                    in.transferTo(out);
                    return;
                }
            }
            if (down) return;
            String text = head.toString(StandardCharsets.ISO_8859_1);
            int line = text.indexOf("\r\n");
            out.write((text.substring(0, line).replace("[", "%5B").replace("]", "%5D") + text.substring(line)).getBytes(StandardCharsets.ISO_8859_1));
            java.util.regex.Matcher length = java.util.regex.Pattern.compile("(?i)\r\ncontent-length: *(\\d+)").matcher(text);
            if (!length.find()) {
                if (text.toLowerCase().contains("chunked")) in.transferTo(out);
                continue;
            }
            out.write(in.readNBytes(Integer.parseInt(length.group(1))));
            out.flush();
        }
    }

    private interface Pipe {
        void run() throws IOException;
    }

    private static void pass(Pipe pipe, java.net.Socket a, java.net.Socket b) {
        Thread thread = new Thread(() -> {
            try {
                pipe.run();
            } catch (IOException ignored) {
            }
            try {
                a.close();
                b.close();
            } catch (IOException ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** What the app sent to the named operation (e.g. "placeOrder"), one element a document, in order. */
    public synchronized List<JsonElement> received(String operation) {
        List<JsonElement> list = received.get(operation);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The entry of the held data of that name (as seeded, plus what the app sent that updates it). */
    public synchronized JsonElement held(String name) {
        return data.get(name);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getQuery();
            String body = read(exchange.getRequestBody());
            List<String> segments = new ArrayList<>();
            // each segment is decoded on its own, so that an encoded '/' stays in it ('+' is no space in a path)
            for (String s : path.split("/")) {
                if (!s.isEmpty()) segments.add(java.net.URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
            int svc = -1;
            for (int i = 0; i < segments.size(); i++) {
                if (segments.get(i).endsWith(".svc") || segments.get(i).equals("visitor-opr")) svc = i;
            }
            String operation;
            List<String> args;
            if (svc >= 0 && svc + 1 < segments.size()) {
                operation = segments.get(svc + 1);
                args = segments.subList(svc + 2, segments.size());
            } else if (!segments.isEmpty() && segments.get(0).equals("user")) {
                operation = "user";
                args = segments.subList(1, segments.size());
            } else {
                reply(exchange, 404, null);
                return;
            }
            // the COA order paths (register-order, delete-order) are documents like place*/delete*, not visitor-module calls
            if (segments.contains("visitor-opr") && !List.of("register-order", "delete-order").contains(operation)) {
                reply(exchange, 200, visitor(operation, exchange.getRequestMethod(), query(exchange.getRequestURI().getRawQuery()), sent(body),
                        exchange.getRequestHeaders().getFirst("Authorization")));
                return;
            }
            boolean post = "POST".equals(exchange.getRequestMethod());
            JsonElement answer = post ? post(operation, args, query, body) : get(operation, args);
            reply(exchange, 200, answer);
        } catch (ServerError e) {
            exchange.getResponseHeaders().add("ERROR_CODE", String.valueOf(e.code));
            exchange.getResponseHeaders().add("ERROR_MESSAGE",
                    Base64.getEncoder().encodeToString(e.getMessage().getBytes(StandardCharsets.UTF_8)));
            reply(exchange, 500, null);
        } catch (NotServed e) {
            reply(exchange, 404, null);
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 400, null);
        }
    }

    private JsonElement get(String operation, List<String> args) throws Exception {
        switch (operation) {
            case "session": {
                String id = UUID.randomUUID().toString();
                sessions.add(id);
                RSAPublicKey key = (RSAPublicKey) keys.getPublic();
                JsonObject rsa = new JsonObject();
                rsa.addProperty("M", key.getModulus().toString(16));
                rsa.addProperty("E", key.getPublicExponent().toString(16));
                JsonObject session = new JsonObject();
                session.addProperty("id", id);
                session.add("rsa", rsa);
                return session;
            }
            case "logout":
                return JsonNull.INSTANCE;
            case "getUserNewMessages": {
                // the held messages not yet delivered: each goes out once (the app stores what it gets as new)
                JsonArray fresh = new JsonArray();
                for (JsonElement message : data.getAsJsonArray(operation))
                    if (delivered.add(message.getAsJsonObject().get("id").getAsString())) fresh.add(message);
                return fresh;
            }
            case "now":
                return date(System.currentTimeMillis());
            case "administrationToken": {
                // /administrationToken/{rahkaranUsername}: a new token for that user, held as issued
                JsonObject token = new JsonObject();
                token.addProperty("username", args.isEmpty() ? null : args.get(0));
                token.addProperty("token", UUID.randomUUID().toString());
                hold(operation, token);
                return token.get("token");
            }
            case "employees": {
                // /employees/{deviceSerial}/{fromDate}/{toDate}: the users with their sales offices and settings
                JsonArray employees = new JsonArray();
                for (JsonObject user : users) employees.add(userView(user));
                return employees;
            }
            case "user": {
                // /user/{username}/{password}/{deviceSerial}
                return userView(findUser(args.get(0), args.get(1)));
            }
            case "getLatestVersion":
            case "getLatestAPK": {
                // the held package (getLatestAPK: its version and its bytes in Base64); getLatestAPK/{partSize}/{receivedSize}
                // answers the part of partSize bytes from receivedSize on, empty after the end
                JsonObject held = data.getAsJsonObject("getLatestAPK");
                JsonObject latest = new JsonObject();
                latest.add("latestVersion", held.get("latestVersion"));
                if (operation.equals("getLatestAPK")) {
                    byte[] apk = Base64.getDecoder().decode(held.get("apk").getAsString());
                    int from = Math.min(apk.length, Integer.parseInt(args.get(1)));
                    int to = Math.min(apk.length, from + Integer.parseInt(args.get(0)));
                    latest.addProperty("partOfAPK", Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(apk, from, to)));
                }
                return latest;
            }
            case "getInvoiceDataForModification": {
                // /getInvoiceDataForModification/{invoiceId}: the held invoice of that id, as it was placed
                JsonObject invoice = findHeld(args.get(0), "placeHotSalesInvoice", "placeColdNonDefinitiveInvoice",
                        "placeColdDefinitiveInvoice", "deliverColdDefinitiveInvoice", "placeTorroFen");
                if (invoice == null) invoice = issuedInvoice(args.get(0));
                if (invoice == null) throw new ServerError(5, "Invoice " + args.get(0) + " is not known");
                return invoice.deepCopy();
            }
            case "GetReturnInvoiceByPelriVo": {
                // /GetReturnInvoiceByPelriVo/{permitId}: a return invoice issued from the held return permit, held as placed
                JsonObject permit = findHeld(args.get(0), "placePelriVoRequest");
                if (permit == null) throw new ServerError(5, "Return permit " + args.get(0) + " is not known");
                JsonObject invoice = permit.deepCopy();
                if (invoice.has("items")) price(invoice);
                long id = nextId++;
                invoice.addProperty("id", String.valueOf(id));
                invoice.addProperty("number", String.valueOf(id));
                hold("placeReturnInvoice", invoice);
                return result(invoice);
            }
            case "missedPolicies": {
                // /missedPolicies/[ids]: the held policies of those ids, the request held as asked
                JsonArray ids = JsonParser.parseString(args.get(0)).getAsJsonArray();
                hold(operation, ids);
                JsonArray policies = new JsonArray();
                for (JsonElement policy : data.getAsJsonArray("policies"))
                    if (ids.contains(policy.getAsJsonObject().get("id"))) policies.add(policy);
                return policies;
            }
            case "getDistributionAssignment": {
                // /getDistributionAssignment/{tourId}/{assignmentId}: the held tour's distribution assignment of that id,
                // the request held as asked
                JsonObject asked = new JsonObject();
                asked.addProperty("tourId", args.get(0));
                asked.addProperty("id", args.get(1));
                hold(operation, asked);
                for (JsonElement assignment : data.getAsJsonObject("tour").getAsJsonArray("distributionAssignments"))
                    if (args.get(1).equals(idOf(assignment))) return assignment;
                throw new ServerError(5, "Distribution assignment " + args.get(1) + " is not known");
            }
            case "customerAccountInfo": {
                // /customerAccountInfo/{salesOfficeId}/{customerId}: the held account of that customer
                for (JsonElement account : data.getAsJsonArray("customerAccountInfo"))
                    if (account.getAsJsonObject().get("customerId").getAsString().equals(args.get(1))) return account;
                throw new ServerError(5, "Customer " + args.get(1) + " has no account");
            }
            default: {
                JsonElement held = data.get(operation);
                if (held == null) throw new NotServed();
                if (held.isJsonArray() && args.size() >= 2 && isNumber(args.get(args.size() - 2))
                        && isNumber(args.get(args.size() - 1)) && PAGED.contains(operation)) {
                    JsonArray all = held.getAsJsonArray();
                    int from = Integer.parseInt(args.get(args.size() - 2));
                    int count = Integer.parseInt(args.get(args.size() - 1));
                    JsonArray page = new JsonArray();
                    for (int i = from; i < all.size() && i < from + count; i++) page.add(all.get(i));
                    return page;
                }
                return held;
            }
        }
    }

    private static final List<String> PAGED = List.of("parentCustomers", "nonParentCustomers", "products",
            "productsPrices", "policies", "policyInterpretations", "productQuotas", "regionalDivisions",
            "productsInventory", "productsTrackingFactors", "customersAccountInfo", "customersLastInvoices",
            "customersLastContainersDocs", "getUserOldSeenMessages", "pharmaProductInfos");

    private JsonElement post(String operation, List<String> args, String query, String body) throws Exception {
        JsonElement sent = body.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(body);
        switch (operation) {
            case "newLogin": {
                JsonObject login = sent.getAsJsonObject();
                String password = decrypt(login.get("sessionId").getAsString(), login.get("password").getAsString());
                return userView(findUser(login.get("username").getAsString(), password));
            }
            case "changePassword": {
                JsonObject change = sent.getAsJsonObject();
                String sessionId = change.get("sessionId").getAsString();
                JsonObject user = findUser(change.get("username").getAsString(),
                        decrypt(sessionId, change.get("password").getAsString()));
                user.addProperty("password", decrypt(sessionId, change.get("newPassword").getAsString()));
                return new JsonPrimitive(true);
            }
            case "submitCustomer": {
                hold(operation, sent);
                JsonObject customer = sent.getAsJsonObject().deepCopy(); // the one received stays as sent
                // a held customer keeps its own shape (the basic data's) and takes the sent fields that it
                // carries; a new one is held as sent
                JsonObject held = customer.has("id") && !customer.get("id").isJsonNull() ? findCustomer(customer.get("id").getAsLong()) : null;
                if (held == null) upsert("nonParentCustomers", customer);
                else {
                    takeSubmitted(held, customer);
                    takeAddresses(held, customer);
                }
                // the answer's shape (SubmitCustomerResponseResult): the held id and code, the sent guids (a new
                // address's with its server id)
                JsonObject answer = new JsonObject();
                answer.add("customerId", customer.get("id"));
                answer.add("code", held != null ? held.get("code") : customer.get("id"));
                answer.add("guid", customer.get("guid"));
                answer.add("addresses", guids(customer, "addresses", "addressID"));
                answer.add("customerUnavailabilityInfos", guids(customer, "customerUnavailabilityInfos", "id"));
                return answer;
            }
            case "submitGarlaTo": {
                hold(operation, sent);
                // the answer's shape (GarlaToInstanceResponseResult): the instance's server id, its guid back, status 0 (accepted)
                JsonObject answer = new JsonObject();
                answer.addProperty("id", nextId++);
                answer.add("clientId", sent.getAsJsonObject().get("clientId"));
                answer.addProperty("status", 0);
                return answer;
            }
            case "messageSeen":
                hold(operation, sent);
                return new JsonPrimitive(true);
            case "finishTour": {
                // the tour is held as finished; the answer is its id
                hold(operation, sent);
                JsonObject tour = data.getAsJsonObject("tour");
                tour.add("finishDate", date(System.currentTimeMillis()));
                return new JsonPrimitive(tour.get("id").getAsString());
            }
            case "deliverVehicleRepository":
            case "cancelDeliverVehicleRepository": {
                // the tour's vehicle stock delivery (/false/{deliveryType}) is held; its cancel drops the held one of
                // that deliveryId. The answer (VehicleRepositorySendDeliveryResult): the delivery's id, status 0 (done)
                JsonElement deliveryId = sent.getAsJsonObject().get("deliveryId");
                if (operation.startsWith("cancel")) received.getOrDefault("deliverVehicleRepository", new ArrayList<>())
                        .removeIf(doc -> doc.getAsJsonObject().get("deliveryId").equals(deliveryId));
                hold(operation, sent);
                JsonObject answer = new JsonObject();
                answer.add("deliveryId", deliveryId);
                answer.addProperty("status", 0);
                return answer;
            }
            case "updateCustomersAddressesLocation": {
                // the held customers' addresses take the sent locations; one result an address
                hold(operation, sent);
                JsonArray results = new JsonArray();
                for (JsonElement element : sent.getAsJsonArray()) {
                    JsonObject address = element.getAsJsonObject();
                    JsonObject held = findAddress(address.get("id").getAsLong());
                    JsonObject result = new JsonObject();
                    result.add("addressId", address.get("id"));
                    if (held == null) {
                        result.addProperty("status", 1);
                        result.addProperty("errorMessage", "Address " + address.get("id").getAsString() + " is not known");
                    } else {
                        held.add("location", address.get("location"));
                        result.addProperty("status", 0);
                    }
                    results.add(result);
                }
                return results;
            }
            case "submitTraceUserLocation":
                hold(operation, sent);
                return null;
            case "getReport": {
                // /getReport/{salesOfficeId}/{reportId}: the held report of that id printed as an image, as the app saves
                // it: its title, then the count and total price of the orders received dated between the earliest and
                // the latest date (epoch millis) among the sent parameter values; the lines also go as the PNG's text
                JsonObject report = null;
                for (JsonElement held : data.getAsJsonArray("reports")) {
                    if (args.get(1).equals(idOf(held))) report = held.getAsJsonObject();
                }
                if (report == null) throw new ServerError(6, "Report " + args.get(1) + " is not known");
                long from = Long.MAX_VALUE, to = Long.MIN_VALUE;
                for (JsonElement value : sent.getAsJsonArray()) {
                    String text = string(value.getAsJsonObject(), "value");
                    if (text != null && text.matches("\\d+")) {
                        from = Math.min(from, Long.parseLong(text));
                        to = Math.max(to, Long.parseLong(text));
                    }
                }
                int count = 0;
                BigDecimal total = BigDecimal.ZERO;
                for (JsonElement order : received("placeOrder")) {
                    String date = string(order.getAsJsonObject(), "operationDate");
                    long millis = date == null ? -1 : Long.parseLong(date.replaceAll("^/Date\\((-?\\d+).*", "$1"));
                    if (millis >= from && millis <= to) {
                        count++;
                        total = total.add(number(order.getAsJsonObject(), "price"));
                    }
                }
                List<String> lines = new ArrayList<>();
                lines.add(string(report, "title"));
                lines.add("Orders: " + count);
                lines.add("Total: " + total.stripTrailingZeros().toPlainString());
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(384, 20 * lines.size() + 10,
                        java.awt.image.BufferedImage.TYPE_BYTE_GRAY);
                java.awt.Graphics2D graphics = image.createGraphics();
                graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
                graphics.setColor(java.awt.Color.BLACK);
                for (int i = 0; i < lines.size(); i++) graphics.drawString(String.valueOf(lines.get(i)), 5, 20 * (i + 1));
                graphics.dispose();
                java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
                javax.imageio.ImageWriter writer = javax.imageio.ImageIO.getImageWritersByFormatName("png").next();
                javax.imageio.metadata.IIOMetadata meta = writer.getDefaultImageMetadata(
                        new javax.imageio.ImageTypeSpecifier(image), null);
                javax.imageio.metadata.IIOMetadataNode text = new javax.imageio.metadata.IIOMetadataNode("TextEntry");
                text.setAttribute("keyword", "Report");
                text.setAttribute("value", String.join("\n", lines));
                javax.imageio.metadata.IIOMetadataNode texts = new javax.imageio.metadata.IIOMetadataNode("Text");
                texts.appendChild(text);
                javax.imageio.metadata.IIOMetadataNode root = new javax.imageio.metadata.IIOMetadataNode("javax_imageio_1.0");
                root.appendChild(texts);
                meta.mergeTree("javax_imageio_1.0", root);
                try (javax.imageio.stream.ImageOutputStream out = javax.imageio.ImageIO.createImageOutputStream(png)) {
                    writer.setOutput(out);
                    writer.write(new javax.imageio.IIOImage(image, null, meta));
                }
                JsonObject printed = new JsonObject();
                printed.add("date", date(System.currentTimeMillis()));
                printed.addProperty("printImage", Base64.getEncoder().encodeToString(png.toByteArray()));
                return printed;
            }
            case "customerAttachmentsQuery":
            case "productAttachmentsQuery": {
                // sent: {id, changeDate} a customer or product (its server id and the time its images were last
                // fetched); the answer: those whose held attachments (customer/productAttachments) changed after that time
                String owner = operation.startsWith("product") ? "productId" : "customerId";
                JsonArray changed = new JsonArray();
                for (JsonElement pair : sent.getAsJsonArray()) {
                    for (JsonElement held : data.getAsJsonArray(operation.replace("Query", ""))) {
                        JsonObject attachment = held.getAsJsonObject();
                        if (idOf(pair).equals(string(attachment, owner))
                                && attachment.get("changeDate").getAsLong() > since(pair.getAsJsonObject())) {
                            JsonObject customer = new JsonObject();
                            customer.add("id", pair.getAsJsonObject().get("id"));
                            changed.add(customer);
                            break;
                        }
                    }
                }
                return changed;
            }
            case "customerAttachments":
            case "productAttachments": {
                // sent: the customer (or product) and the attachments the app holds ({id, changeDate}); the answer: its
                // held attachments the app lacks (new), those changed since (changed) and those no longer held (deleted)
                String owner = operation.startsWith("product") ? "productId" : "customerId";
                JsonObject request = sent.getAsJsonObject();
                Map<String, Long> known = new HashMap<>();
                if (request.has("attachmentInfos") && request.get("attachmentInfos").isJsonArray()) {
                    for (JsonElement info : request.getAsJsonArray("attachmentInfos")) known.put(idOf(info), since(info.getAsJsonObject()));
                }
                JsonArray added = new JsonArray();
                JsonArray changed = new JsonArray();
                for (JsonElement held : data.getAsJsonArray(operation)) {
                    JsonObject attachment = held.getAsJsonObject();
                    if (!string(request, owner).equals(string(attachment, owner))) continue;
                    String id = idOf(attachment);
                    if (!known.containsKey(id)) added.add(attachment);
                    else if (attachment.get("changeDate").getAsLong() > known.get(id)) changed.add(attachment);
                    known.remove(id);
                }
                JsonArray deleted = new JsonArray();
                for (String id : known.keySet()) {
                    JsonObject gone = new JsonObject();
                    gone.addProperty("id", Long.parseLong(id));
                    deleted.add(gone);
                }
                JsonObject answer = new JsonObject();
                answer.add("newAttachments", added);
                answer.add("changedAttachments", changed);
                answer.add("deletedAttachments", deleted);
                return answer;
            }
            default:
                break;
        }
        if (operation.startsWith("calculate")) {
            JsonObject doc = sent.getAsJsonObject();
            price(doc, operation.contains("TorroFen"));
            return doc;
        }
        if (operation.startsWith("place") || operation.startsWith("submit") || operation.startsWith("deliver")
                || operation.startsWith("issue") || operation.startsWith("Issue") || operation.equals("register-order")) {
            boolean many = sent.isJsonArray();
            JsonArray docs = many ? sent.getAsJsonArray() : new JsonArray();
            if (!many) docs.add(sent);
            JsonArray results = new JsonArray();
            for (JsonElement element : docs) {
                if (!element.isJsonObject()) {
                    hold(operation, element);
                    continue;
                }
                JsonObject doc = element.getAsJsonObject();
                if (doc.has("customerId") && !doc.get("customerId").isJsonNull()
                        && findCustomer(doc.get("customerId").getAsLong()) == null) {
                    throw new ServerError(1, "Customer " + doc.get("customerId").getAsString() + " is not known");
                }
                // a receipt's or payment's items are the amounts paid, not product lines to price;
                // container documents (consignment.svc) carry their own fees
                if (doc.has("items") && !PAID.contains(operation) && !operation.contains("Container"))
                    price(doc, operation.contains("TorroFen"));
                // and go to the store of the plant (the first held), as the answer's storeId
                if (operation.contains("Container") && !doc.has("storeId")) doc.add("storeId", data.getAsJsonArray("plants")
                        .get(0).getAsJsonObject().getAsJsonArray("stores").get(0).getAsJsonObject().get("id"));
                long id = nextId++;
                doc.addProperty("id", String.valueOf(id));
                doc.addProperty("number", String.valueOf(id));
                hold(operation, doc);
                results.add(result(doc));
            }
            if (!many || SINGLE_RESULT.contains(operation)) return results.size() > 0 ? results.get(0) : null;
            return results;
        }
        if (operation.startsWith("delete") || operation.startsWith("cancel") || operation.startsWith("deactivate")
                || operation.startsWith("Delete")) {
            List<String> ids = new ArrayList<>();
            for (JsonElement element : sent.isJsonArray() ? sent.getAsJsonArray() : List.of(sent)) {
                ids.add(idOf(element));
                if (element.isJsonObject()) ids.add(string(element.getAsJsonObject(), "clientId"));
            }
            ids.removeIf(id -> id == null);
            for (List<JsonElement> docs : received.values()) {
                docs.removeIf(doc -> doc.isJsonObject() && (ids.contains(idOf(doc))
                        || ids.contains(string(doc.getAsJsonObject(), "clientId"))));
            }
            // held after the drop, which would take a request that names its document by id with it
            hold(operation, sent);
            // receipts and payments carry no id: the server knows them by tour, customer and invoice
            List<JsonElement> submitted = received.get("submit" + operation.substring("delete".length()));
            if (operation.startsWith("delete") && submitted != null) {
                for (JsonElement element : sent.isJsonArray() ? sent.getAsJsonArray() : List.of(sent)) {
                    if (!element.isJsonObject() || idOf(element) != null) continue;
                    JsonObject key = element.getAsJsonObject();
                    submitted.removeIf(doc -> List.of("tourId", "customerId", "serverInvoiceId", "type").stream()
                            .allMatch(name -> java.util.Objects.equals(key.get(name), doc.getAsJsonObject().get(name))));
                }
            }
            return null;
        }
        JsonElement held = data.get(operation);
        if (held != null) {
            return held;
        }
        if (operation.startsWith("update") || operation.startsWith("handHeld") || operation.startsWith("send")) {
            hold(operation, sent);
            return null;
        }
        throw new NotServed();
    }

    /** The visitor logins' tokens: token -> the user's code and the brand id. */
    private final Map<String, String[]> visitorTokens = new HashMap<>();

    /**
     * The COA visitor paths, from the held visitorBrands (each with the codes of its visitors), visitorCustomers
     * (each with its brandId) and visitorOrders (each with its customer_id; an order carries its detail):
     * visitor-login checks the user's code (economic_code) and password and that the brand is the visitor's, and
     * hands out a token for the brand; brands lists the brands of a visitor code; customer (a page of 10, the
     * brand's, with the brand's token, filtered by the sent order_status and search), customer-orders (a page of 10 of a customer's orders) and order-detail
     * (the order of that doc_id) answer what is held. Answers are wrapped as the app reads them
     * ({state, error_messages, data}); customer answers the page itself.
     */
    private JsonElement visitor(String operation, String method, Map<String, String> query, JsonElement sent,
                                String authorization) throws Exception {
        switch (operation) {
            case "visitor-login": {
                JsonObject login = sent.getAsJsonObject();
                String code = string(login, "economic_code");
                String brandId = string(login, "brand_id");
                try {
                    findUser(code, string(login, "password"));
                } catch (ServerError e) {
                    return visitorState(1, e.getMessage(), null);
                }
                if (findVisitorBrand(code, brandId) == null) {
                    return visitorState(1, "Brand " + brandId + " is not the visitor's", null);
                }
                String token = UUID.randomUUID().toString();
                visitorTokens.put(token, new String[]{code, brandId});
                JsonObject answer = new JsonObject();
                answer.addProperty("brand_id", Long.parseLong(brandId));
                answer.addProperty("token", token);
                return visitorState(0, null, answer);
            }
            case "brands": {
                JsonArray brands = new JsonArray();
                for (JsonElement brand : data.getAsJsonArray("visitorBrands")) {
                    if (findVisitorBrand(query.get("economic_code"), idOf(brand)) != null) brands.add(brand);
                }
                return visitorState(0, null, brands);
            }
            case "customer": {
                String[] login = visitorLogin(authorization);
                if (login == null || !login[1].equals(query.get("brand_id"))) throw new ServerError(7, "Not logged in to the brand");
                // the filters the app sends (its filter dialog's order_status and search), when given
                JsonObject filters = query.get("filters") == null ? new JsonObject()
                        : JsonParser.parseString(query.get("filters")).getAsJsonObject();
                JsonArray customers = new JsonArray();
                for (JsonElement customer : data.getAsJsonArray("visitorCustomers")) {
                    JsonObject held = customer.getAsJsonObject();
                    if (!login[1].equals(string(held, "brandId"))) continue;
                    if (filters.has("order_status") && !filters.get("order_status").getAsString().equals(string(held, "order_status"))) continue;
                    if (filters.has("search") && !String.valueOf(string(held, "name")).contains(filters.get("search").getAsString())) continue;
                    customers.add(customer);
                }
                return page(customers, query.get("page"));
            }
            case "customer-orders":
            case "order-detail": {
                if (visitorLogin(authorization) == null) throw new ServerError(7, "Not logged in");
                JsonArray orders = new JsonArray();
                for (JsonElement order : data.getAsJsonArray("visitorOrders")) {
                    JsonObject held = order.getAsJsonObject();
                    if (!String.valueOf(query.get("customer_id")).equals(string(held, "customer_id"))) continue;
                    if (operation.equals("order-detail") && query.get("doc_id").equals(idOf(held))) {
                        return visitorState(0, null, held);
                    }
                    orders.add(held);
                }
                if (operation.equals("order-detail")) return visitorState(1, "Order " + query.get("doc_id") + " is not known", null);
                return visitorState(0, null, page(orders, query.get("page")));
            }
            default:
                throw new NotServed();
        }
    }

    /** The brand of that id if the visitor of that code is one of its visitors. */
    private JsonObject findVisitorBrand(String code, String brandId) {
        for (JsonElement brand : data.getAsJsonArray("visitorBrands")) {
            if (brandId != null && brandId.equals(idOf(brand))
                    && brand.getAsJsonObject().getAsJsonArray("visitors").contains(new JsonPrimitive(String.valueOf(code)))) {
                return brand.getAsJsonObject();
            }
        }
        return null;
    }

    /** The login of the "JWT <token>" header, or null. */
    private String[] visitorLogin(String authorization) {
        if (authorization == null || !authorization.startsWith("JWT ")) return null;
        return visitorTokens.get(authorization.substring(4));
    }

    /** Page n (from 1) of 10 items, with next set when more follow. */
    private static JsonObject page(JsonArray all, String page) {
        int from = (Integer.parseInt(page) - 1) * 10;
        JsonArray results = new JsonArray();
        for (int i = from; i < all.size() && i < from + 10; i++) results.add(all.get(i));
        JsonObject answer = new JsonObject();
        answer.addProperty("next", from + 10 < all.size() ? "?page=" + (Integer.parseInt(page) + 1) : null);
        answer.add("results", results);
        return answer;
    }

    private static JsonObject visitorState(int state, String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state);
        JsonArray messages = new JsonArray();
        if (message != null) {
            JsonObject error = new JsonObject();
            error.addProperty("key", "error");
            JsonArray text = new JsonArray();
            text.add(message);
            error.add("message", text);
            messages.add(error);
        }
        answer.add("error_messages", messages);
        answer.add("data", data);
        return answer;
    }

    private static Map<String, String> query(String query) {
        Map<String, String> values = new HashMap<>();
        if (query == null) return values;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static JsonElement sent(String body) {
        return body.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(body);
    }

    /** Operations that take a list of documents and answer one result. */
    private static final List<String> SINGLE_RESULT = List.of("submitReceipt");

    /** Documents of money paid (their items are amounts). */
    private static final List<String> PAID = List.of("submitReceipt", "submitPayment");

    /** The answer to a held document: the app's *ResponseResult shape. */
    private JsonObject result(JsonObject doc) {
        JsonObject result = new JsonObject();
        result.add("id", doc.get("id"));
        result.add("clientId", doc.get("clientId"));
        result.add("number", doc.get("number"));
        result.add("date", date(System.currentTimeMillis()));
        result.addProperty("status", 0);
        result.add("doc", doc);
        // a settlement respite request's answer: the respite granted (SendSettlementRespiteResult)
        if (doc.has("newQuantity")) result.add("newQuantity", doc.get("newQuantity"));
        return result;
    }

    /** Prices each line from the held prices (fee x quantity) and totals the document. */
    private void price(JsonObject doc) throws ServerError {
        price(doc, false);
    }

    /**
     * As above; with ownPrices (a modified invoice: its user changed a line's fee), a line is priced from the fee it was
     * sent with. A line sent with a price but no fee (a unit price typed in the app's line dialog) is priced from it.
     */
    private void price(JsonObject doc, boolean ownPrices) throws ServerError {
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal net = BigDecimal.ZERO;
        if (doc.has("items") && doc.get("items").isJsonArray()) {
            for (JsonElement element : doc.getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                long productId = item.get("productId").getAsLong();
                Long unitId = item.has("unitId") && !item.get("unitId").isJsonNull() ? item.get("unitId").getAsLong() : null;
                BigDecimal quantity = number(item, "quantity");
                // a price sent without a fee (none, or the -1 the app stores for none) was typed in the app's line dialog
                BigDecimal own = number(item, "fee").signum() > 0 ? BigDecimal.ZERO : number(item, "price");
                BigDecimal fee = ownPrices && number(item, "fee").signum() > 0 ? number(item, "fee")
                        : own.signum() > 0 ? own : findFee(productId, unitId);
                if (fee == null) throw new ServerError(2, "Product " + productId + " has no price");
                BigDecimal price = fee.multiply(quantity);
                BigDecimal itemNet = price.add(number(item, "additionAmount")).subtract(number(item, "reductionAmount"));
                item.addProperty("fee", fee.toPlainString());
                item.addProperty("price", price.toPlainString());
                item.addProperty("netPrice", itemNet.toPlainString());
                total = total.add(price);
                net = net.add(itemNet);
            }
        }
        doc.addProperty("price", total.toPlainString());
        doc.addProperty("netPrice", net.add(number(doc, "additionAmount")).subtract(number(doc, "reductionAmount")).toPlainString());
    }

    private BigDecimal findFee(long productId, Long unitId) {
        JsonElement prices = data.get("productsPrices");
        if (prices == null) return null;
        // One entry a product (ProductPrice: productRef and its prices), as the app reads the list.
        for (JsonElement element : prices.getAsJsonArray()) {
            if (element.getAsJsonObject().get("productRef").getAsLong() != productId) continue;
            for (JsonElement held : element.getAsJsonObject().getAsJsonArray("prices")) {
                JsonObject price = held.getAsJsonObject();
                if (unitId == null || !price.has("productUnitRef") || price.get("productUnitRef").getAsLong() == unitId) {
                    return new BigDecimal(price.get("fee").getAsString());
                }
            }
        }
        return null;
    }

    /** A latest invoice the server issued (customerLastInvoices) as a modification: in its lines' sales area, priced. */
    private JsonObject issuedInvoice(String id) throws ServerError {
        for (JsonElement held : data.getAsJsonArray("customerLastInvoices")) {
            if (!id.equals(idOf(held))) continue;
            JsonObject invoice = held.getAsJsonObject().deepCopy();
            for (JsonElement item : invoice.getAsJsonArray("items")) {
                item.getAsJsonObject().addProperty("isRecommended", false);
                invoice.add("salesAreaId", item.getAsJsonObject().get("salesAreaId"));
            }
            // the invoice as the modification gets it: its amounts, the added one included
            if (!invoice.has("additionAmount")) invoice.addProperty("additionAmount", "0");
            price(invoice);
            return invoice;
        }
        return null;
    }

    /** The document of that server id that the app sent to one of the operations. */
    private JsonObject findHeld(String id, String... operations) {
        for (String operation : operations) {
            for (JsonElement doc : received(operation)) {
                if (doc.isJsonObject() && id.equals(idOf(doc))) return doc.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findCustomer(long id) {
        for (String list : new String[]{"parentCustomers", "nonParentCustomers"}) {
            JsonElement customers = data.get(list);
            if (customers == null) continue;
            for (JsonElement customer : customers.getAsJsonArray()) {
                if (customer.getAsJsonObject().get("id").getAsLong() == id) return customer.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findAddress(long id) {
        for (String list : new String[]{"parentCustomers", "nonParentCustomers"}) {
            JsonElement customers = data.get(list);
            if (customers == null) continue;
            for (JsonElement customer : customers.getAsJsonArray()) {
                JsonElement addresses = customer.getAsJsonObject().get("addresses");
                if (addresses == null || !addresses.isJsonArray()) continue;
                for (JsonElement address : addresses.getAsJsonArray()) {
                    if (address.getAsJsonObject().get("id").getAsLong() == id) return address.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The fields of a submitted customer (CustomerExtraInfo's names) that the basic data's customer carries, into it. */
    private static void takeSubmitted(JsonObject held, JsonObject sent) {
        for (String field : new String[]{"secondCode", "economicCode", "phoneNumber", "mobileNumber"}) {
            if (sent.has(field)) held.add(field, sent.get(field));
        }
        if (sent.has("nationalID")) held.add("nationalCode", sent.get("nationalID"));
    }

    /**
     * The sent addresses into the held customer in the basic data's shape (Address: its text is the sent details): one
     * with a server id over the held address of that id, one without under a new id, which the sent row takes for the
     * answer. The customer holds the addresses that he is sent with and no others.
     */
    private void takeAddresses(JsonObject held, JsonObject sent) {
        if (!sent.has("addresses") || !sent.get("addresses").isJsonArray()) return;
        JsonArray addresses = new JsonArray();
        for (JsonElement element : sent.getAsJsonArray("addresses")) {
            JsonObject address = element.getAsJsonObject();
            boolean added = !address.has("id") || address.get("id").isJsonNull();
            if (added) address.addProperty("id", nextId++);
            JsonObject kept = added ? new JsonObject() : findAddress(address.get("id").getAsLong());
            if (kept == null) continue;
            for (String field : new String[]{"id", "tel", "type", "zipCode", "location"}) {
                if (address.has(field)) kept.add(field, address.get(field));
            }
            kept.add("address", address.get("details"));
            addresses.add(kept);
        }
        held.add("addresses", addresses);
    }

    /** One {idKey: id, guid} a sent row of that list (none when the list is absent). */
    private static JsonArray guids(JsonObject doc, String list, String idKey) {
        JsonArray rows = new JsonArray();
        if (doc.has(list) && doc.get(list).isJsonArray()) {
            for (JsonElement element : doc.getAsJsonArray(list)) {
                JsonObject row = new JsonObject();
                row.add(idKey, element.getAsJsonObject().get("id"));
                row.add("guid", element.getAsJsonObject().get("guid"));
                rows.add(row);
            }
        }
        return rows;
    }

    private void upsert(String list, JsonObject item) {
        JsonArray items = data.has(list) ? data.getAsJsonArray(list) : new JsonArray();
        data.add(list, items);
        String id = idOf(item);
        for (int i = 0; i < items.size(); i++) {
            if (id != null && id.equals(idOf(items.get(i)))) {
                items.set(i, item);
                return;
            }
        }
        if (id == null) item.addProperty("id", nextId++);
        items.add(item);
    }

    /**
     * The user of that name: the user's code (the login form), or "&lt;user id&gt;_&lt;device id&gt;", the name
     * under which the app's background services sign in from the device (NotificationProcessor,
     * ChangePasswordProcessor).
     */
    private JsonObject findUser(String username, String password) throws ServerError {
        for (JsonObject user : users) {
            if (user.get("code").getAsString().equals(username)
                    || username.startsWith(user.get("id").getAsString() + "_")) {
                if (user.get("password").getAsString().equals(password)) return user;
                break;
            }
        }
        throw new ServerError(3, "The user name or password is wrong");
    }

    /** The user as the app reads it (User, whose password the app stores for the session and the message service). */
    private JsonObject userView(JsonObject user) {
        return user.deepCopy();
    }

    /** Decrypts the hex RSA text the app sends and checks its "sessionId**" prefix. */
    private String decrypt(String sessionId, String hex) throws Exception {
        if (!sessions.contains(sessionId)) throw new ServerError(4, "The session has expired");
        byte[] encrypted = new byte[hex.length() / 2];
        for (int i = 0; i < encrypted.length; i++) {
            encrypted[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        String clear = new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        String prefix = sessionId + "**";
        if (!clear.startsWith(prefix)) throw new ServerError(4, "The session has expired");
        return clear.substring(prefix.length());
    }

    private void hold(String operation, JsonElement doc) {
        received.computeIfAbsent(operation, k -> new ArrayList<>()).add(doc);
    }

    private static String idOf(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonPrimitive()) return element.getAsString();
        if (element.isJsonObject()) return string(element.getAsJsonObject(), "id");
        return null;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static BigDecimal number(JsonObject object, String name) {
        String value = string(object, name);
        return value == null || value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
    }

    /** A sent {id, changeDate}'s date (epoch milliseconds as text), or 0 when it has none. */
    private static long since(JsonObject pair) {
        String date = string(pair, "changeDate");
        return date == null || date.isEmpty() ? 0 : Long.parseLong(date);
    }

    private static boolean isNumber(String s) {
        return s.matches("-?\\d+");
    }

    /** A date as the app's JsonDateConvertor reads it. */
    private static JsonPrimitive date(long millis) {
        return new JsonPrimitive("/Date(" + millis + "+0000)/");
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    private void reply(HttpExchange exchange, int status, JsonElement answer) throws IOException {
        byte[] bytes = answer == null ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class ServerError extends Exception {
        final int code;

        ServerError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class NotServed extends Exception {
    }
}
