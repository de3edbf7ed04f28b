/*
 * Builds XML-style request documents for three server methods (download, session creation and game
 * list) as trees of SoapElement nodes, and flattens a parsed response tree into a Hashtable of
 * string values. Each builder nests a Method element, carrying a Name attribute plus Params and
 * LogData children, inside Nachos. Nachos sits with an empty MG sibling under a Basket root, and
 * the builder returns the tree's string form. parseResponse resets the shared results table and
 * the three counters, parses the text, and walks the tree depth-first so handleElement can store
 * recognised tags under fixed or numbered keys. The same results table object is returned by every
 * call, so a later parse clears what an earlier caller still holds.
 */
package unnamed;

import game.GameMIDlet;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds Nachos request documents and parses the tags of their responses.
 */
public final class GameApiClient {

    /**
     * User phone number.
     */
    private String mobilePhone = "";

    /**
     * Player id.
     */
    private String playerId = "";
    /**
     * Shared across parseResponse calls: it is cleared at the start of each parse and returned
     * directly, so callers receive this live table, not a separate one.
     */
    private Hashtable results = new Hashtable();

    /**
     * Sent as the SID value in the download and game-list requests; being public static and
     * non-final, any code can replace it for all instances at once.
     */
    public static String defaultSessionId = "00000000-0000-0000-0000-000000000000";
    /**
     * Counters that handleElement uses to number repeated tags; parseResponse resets them before
     * each walk. gameIndex numbers Id entries, gameNameIndex numbers Name entries and cardIndex
     * tracks Card elements.
     */
    public int gameIndex = 0,  cardIndex = 0,  gameNameIndex = 0;

    /**
     * The stored phone and id go into the PlayerId and MobilePhone params of the download and
     * create-session requests; the game-list request takes its own values instead.
     */
    public GameApiClient(String phone, String id) {
        mobilePhone = phone;
        playerId = id;
    }

    public final String buildDownloadRequest(String gameId, String phone, String countryCode, String affiliateId) {
        // The selected-phone value is the given phone with the m21_ prefix, e.g. 5551234 becomes
        // m21_5551234, while MobilePhoneNumber carries the bare number.
        String selectedMobilePhone = "m21_" + phone;

        SoapElement basket = new SoapElement();
        SoapElement nachos = new SoapElement();
        SoapElement method = new SoapElement();
        SoapElement sessionId = new SoapElement();
        SoapElement params = new SoapElement();
        SoapElement selectedPhone = new SoapElement();
        SoapElement mobilePh = new SoapElement();
        SoapElement gameID = new SoapElement();
        SoapElement cCode = new SoapElement();
        SoapElement myMG = new SoapElement();

        myMG.tag = "MG";
        basket.tag = "Basket";
        nachos.tag = "Nachos";
        method.tag = "Method";
        sessionId.tag = "SID";
        params.tag = "Params";
        selectedPhone.tag = "SelectedMobilePhone";
        mobilePh.tag = "MobilePhoneNumber";
        gameID.tag = "GameId";
        cCode.tag = "CountryCode";

        method.setAttribute("Name", "DownloadProccess");
        sessionId.setAttribute("Value", defaultSessionId);
        selectedPhone.setAttribute("Value", selectedMobilePhone);
        mobilePh.setAttribute("Value", phone);
        gameID.setAttribute("Value", gameId);
        cCode.setAttribute("Value", countryCode);

        SoapElement playerId1 = new SoapElement();
        playerId1.tag = "PlayerId";
        playerId1.setAttribute("Value", playerId);

        SoapElement mobilePhone1 = new SoapElement();
        mobilePhone1.tag = "MobilePhone";
        mobilePhone1.setAttribute("Value", mobilePhone);

        SoapElement affId = new SoapElement();
        affId.tag = "AffiliateId";
        affId.setAttribute("Value", affiliateId);

        // Params holds both the caller-supplied phone and the phone stored by the constructor, so
        // the two values may differ.
        params.addChild(selectedPhone);
        params.addChild(mobilePh);
        params.addChild(gameID);
        params.addChild(cCode);
        params.addChild(affId);
        params.addChild(playerId1);
        params.addChild(mobilePhone1);

        method.addChild(sessionId);
        method.addChild(params);

        // Action code 1 with both strings present, so LogData gets StrData1 and StrData2 children;
        // the affiliate id is appended to the text, e.g. 42 gives AffId = 42.
        SoapElement logData = buildLogData("1", "Download from downloader", "AffId = " + affiliateId);
        method.addChild(logData);

        nachos.addChild(method);
        basket.addChild(nachos);
        basket.addChild(myMG);
        // Writes the whole request to standard output before returning the same text.
        System.out.println(basket);
        return basket.toString();
    }

    /**
     * Unlike the other builders, this adds no SID element and takes its Params from
     * buildParamsParam, then appends a second Language child plus LoginName and Password.
     */
    public final String buildCreateSessionRequest() {
        SoapElement basket = new SoapElement();
        SoapElement nachos = new SoapElement();
        SoapElement method = new SoapElement();
        SoapElement emptyMG = new SoapElement();
        SoapElement login = new SoapElement();
        SoapElement pass = new SoapElement();

        basket.tag = "Basket";
        nachos.tag = "Nachos";
        method.tag = "Method";
        login.tag = "LoginName";
        pass.tag = "Password";

        SoapElement params = buildParamsParam();
        login.setAttribute("Value", "YOUR_LOGIN_NAME");
        pass.setAttribute("Value", "YOUR_PASSWORD");
        params.addChild(buildLanguageParam());
        params.addChild(login);
        params.addChild(pass);

        emptyMG.tag = "MG";

        method.setAttribute("Name", "CreateSession");

        method.addChild(params);

        // Action code 0 with null strings yields a bare LogData with no children.
        SoapElement logData = buildLogData("0", null, null);
        method.addChild(logData);

        nachos.addChild(method);
        basket.addChild(nachos);
        basket.addChild(emptyMG);
        return basket.toString();
    }

    /**
     * Uses the arguments, not the fields set by the constructor, for PlayerId, MobilePhone and
     * AffiliateId; the local playerId and mobilePhone variables shadow those fields here.
     */
    public final String buildGetGameListRequest(String affiliate, String mobile, String id) {
        SoapElement basket = new SoapElement();
        SoapElement nachos = new SoapElement();
        SoapElement method = new SoapElement();
        SoapElement myMG = new SoapElement();
        SoapElement mySID = new SoapElement();
        SoapElement params = new SoapElement();
        SoapElement playerId = new SoapElement();
        SoapElement mobilePhone = new SoapElement();
        SoapElement affId = new SoapElement();

        basket.tag = "Basket";
        nachos.tag = "Nachos";
        method.tag = "Method";
        myMG.tag = "MG";
        mySID.tag = "SID";
        params.tag = "Params";
        playerId.tag = "PlayerId";
        mobilePhone.tag = "MobilePhone";
        affId.tag = "AffiliateId";

        mobilePhone.setAttribute("Value", mobile);
        playerId.setAttribute("Value", id);
        affId.setAttribute("Value", affiliate);

        method.setAttribute("Name", "GetGameList");

        mySID.setAttribute("Value", defaultSessionId);
        method.addChild(mySID);

        params.addChild(playerId);
        params.addChild(mobilePhone);
        params.addChild(affId);
        method.addChild(params);

        SoapElement logData = buildLogData("0", null, null);
        method.addChild(logData);

        nachos.addChild(method);
        basket.addChild(nachos);
        basket.addChild(myMG);
        return basket.toString();
    }

    /**
     * Resets shared state before parsing, so calls on one instance must not overlap: results is
     * cleared and the counters restart before the new tree is walked.
     */
    public final Hashtable parseResponse(String response) {
        results.clear();
        gameIndex = 0;
        gameNameIndex = 0;
        // the first "Card" element moves the index to 0
        cardIndex = -1;
        SoapElement msgRoot = new SoapElement();
        msgRoot.parse(response);
        parseTree(msgRoot);
        return results;
    }

    private static SoapElement buildLanguageParam() {
        SoapElement output = null;
        String lang = "1";

        output = new SoapElement();
        output.tag = "Language";
        output.setAttribute("Value", lang);
        return output;
    }

    /**
     * Each optional string becomes a child only when it is non-null, with StrData1 added before
     * StrData2; the action code is the LogData element's own Value.
     */
    private static SoapElement buildLogData(String action, String data1, String data2) {
        SoapElement output = null;
        SoapElement sub = null;

        output = new SoapElement();
        output.tag = "LogData";
        output.setAttribute("Value", action);

        if (data1 != null) {
            sub = new SoapElement();
            sub.tag = "StrData1";
            sub.setAttribute("Value", data1);
            output.addChild(sub);
        }

        if (data2 != null) {
            sub = new SoapElement();
            sub.tag = "StrData2";
            sub.setAttribute("Value", data2);
            output.addChild(sub);
        }

        return output;
    }

    /**
     * Reads affId and MIDlet-Version from the application properties through the static
     * GameMIDlet.instance, so that instance must be set before a create-session request is built.
     * GameId is fixed at 0 and SourceId at 1, and the children appear in the order Language,
     * PlayerId, MobilePhone, AffiliateId, GameId, GameVer, SourceId.
     */
    private SoapElement buildParamsParam() {
        SoapElement output = new SoapElement();
        output.tag = "Params";

        SoapElement playerId1 = new SoapElement();
        playerId1.tag = "PlayerId";
        playerId1.setAttribute("Value", playerId);

        SoapElement mobilePhone1 = new SoapElement();
        mobilePhone1.tag = "MobilePhone";
        mobilePhone1.setAttribute("Value", mobilePhone);

        SoapElement affiliate = new SoapElement();
        affiliate.tag = "AffiliateId";
        affiliate.setAttribute("Value", GameMIDlet.instance.getAppProperty("affId"));

        SoapElement game = new SoapElement();
        game.tag = "GameId";
        game.setAttribute("Value", "0");

        SoapElement version = new SoapElement();
        version.tag = "GameVer";
        version.setAttribute("Value", GameMIDlet.instance.getAppProperty("MIDlet-Version"));

        SoapElement source = new SoapElement();
        source.tag = "SourceId";
        source.setAttribute("Value", "1");

        output.addChild(buildLanguageParam());
        output.addChild(playerId1);
        output.addChild(mobilePhone1);
        output.addChild(affiliate);
        output.addChild(game);
        output.addChild(version);
        output.addChild(source);

        return output;
    }

    // depth-first walk over all descendants, collecting known tags into results
    private void parseTree(SoapElement root) {
        // A null node, a node with no child list, or an empty list ends this branch.
        if (root == null) {
            return;
        }
        Vector children = root.getChildren();
        if (children == null) {
            return;
        }
        if (children.isEmpty()) {
            return;
        }
        // Each child is handled before its own subtree is walked, so a Card is counted before any
        // Description or Id inside it is stored under the new index.
        for (int i = 0; i < children.size(); i++) {
            handleElement((SoapElement) children.elementAt(i));
            parseTree((SoapElement) children.elementAt(i));
        }
    }

    /**
     * Maps each recognised tag to a result key, reading the Value attribute except for Method,
     * which reads Name. Unmatched tags are ignored, and repeats of a fixed-key tag overwrite
     * earlier values. Hashtable rejects null values, so if getAttribute yields null the put
     * throws; the exception is printed here and only that element is skipped.
     */
    private void handleElement(SoapElement element) {
        try {
            if (element.tag.equals("Success")) {
                results.put("success", element.getAttribute("Value"));
            } else if (element.tag.equals("Method")) {
                results.put("name", element.getAttribute("Name"));
            } else if (element.tag.equals("Subscription")) {
                results.put("subscription", element.getAttribute("Value"));
            } else if (element.tag.equals("GameStatus")) {
                results.put("gameStatus", element.getAttribute("Value"));
            } else if (element.tag.equals("PlayerStatus")) {
                results.put("playerStatus", element.getAttribute("Value"));
            } else if (element.tag.equals("HiddenLink")) {
                results.put("hiddenLink", element.getAttribute("Value"));
            } else if (element.tag.equals("Balance")) {
                results.put("balanceValue", element.getAttribute("Value"));
            } else if (element.tag.equals("ErrorMessage")) {
                results.put("errorMsg", element.getAttribute("Value"));
            } else if (element.tag.equals("ErrorCode")) {
                results.put("errorCode", element.getAttribute("Value"));
            } else if (element.tag.equals("Userid")) {
                results.put("userId", element.getAttribute("Value"));
            } else if (element.tag.equals("SID")) {
                results.put("nachosSession", element.getAttribute("Value"));
            } else if (element.tag.equals("PKey")) {
                results.put("pkey", element.getAttribute("Value"));
            } else if (element.tag.equals("DownLoadLink")) {
                results.put("downloadLink", element.getAttribute("Value"));
            } else if (element.tag.equals("MessageLink")) {
                results.put("messageLink", element.getAttribute("Value"));
            } else if (element.tag.equals("Games")) {
                results.put("NumOfGames", element.getAttribute("Value"));
            } else if (element.tag.equals("Id")) {
                // Each Id is stored twice: as GameId under the running game count and as CardId
                // under the current card number. For example, after two Card elements cardIndex is
                // 1, so the Id stores CardId1; an Id seen before any Card stores CardId-1.
                results.put("GameId" + gameIndex, element.getAttribute("Value"));
                results.put("CardId" + cardIndex, element.getAttribute("Value"));
                gameIndex++;
            } else if (element.tag.equals("Name")) {
                results.put("GameName" + gameNameIndex, element.getAttribute("Value"));
                gameNameIndex++;
            } else if (element.tag.equals("Cards")) {
                results.put("Cards", element.getAttribute("Value"));
            } else if (element.tag.equals("Description")) {
                // Description text is trimmed and keyed by the current card number, e.g.
                // CardDescription0 for the first Card's description.
                results.put("CardDescription" + cardIndex, element.getAttribute("Value").trim());
            } else if (element.tag.equals("Card")) {
                // NumOfCards is rewritten on every Card and holds the zero-based index of the
                // latest one: after three Card elements cardIndex is 2, so NumOfCards is 2.
                cardIndex++;
                results.put("NumOfCards", "" + cardIndex);
            } else if (element.tag.equals("StatusNumber")) {
                results.put("addCreditStatus", element.getAttribute("Value"));
            } else if (element.tag.equals("Status")) {
                results.put("changePinStatus", element.getAttribute("Value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
