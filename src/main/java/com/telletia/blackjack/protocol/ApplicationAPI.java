/*
 * Client protocol layer for the blackjack game: public methods build StringProtocol request
 * messages, each keyed by "~Type", and pass them to the inherited sendMessage together with the
 * response type expected back. Incoming messages are resolved from their type string to an
 * EnumWrapper, first through a static map of blackjack types and otherwise through the base class.
 * parseData then turns the message into DataObject entries. For table and game-update messages,
 * parseData walks the numbered "Actions" entries and calls parseGameAction for each one. init
 * fills the server address and port from resources when they are not yet set, then hands them to
 * the base init.
 */
package com.telletia.blackjack.protocol;

import android.content.Context;
import android.content.res.Resources;

import com.telletia.blackjack.R;
import com.telletia.blackjack.protocol.dataobjects.BetOptionsData;
import com.telletia.blackjack.protocol.dataobjects.CommunityCardsData;
import com.telletia.blackjack.protocol.dataobjects.CommunityPotsData;
import com.telletia.blackjack.protocol.dataobjects.EndGameData;
import com.telletia.blackjack.protocol.dataobjects.GamePopupData;
import com.telletia.blackjack.protocol.dataobjects.GameSettingsData;
import com.telletia.blackjack.protocol.dataobjects.LastHandValueData;
import com.telletia.blackjack.protocol.dataobjects.PlayerInfoData;
import com.telletia.blackjack.protocol.dataobjects.PlayerInfoListCategoryData;
import com.telletia.blackjack.protocol.dataobjects.ServerErrorData;
import com.telletia.blackjack.protocol.dataobjects.ServerPopupData;
import com.telletia.blackjack.protocol.dataobjects.TableData;
import com.telletia.blackjack.protocol.dataobjects.UpdateDealerCardsData;
import com.telletia.blackjack.protocol.dataobjects.UpdatePlayerBetsData;
import com.telletia.blackjack.protocol.dataobjects.UpdatePlayerData;
import com.telletia.blackjack.protocol.dataobjects.UpdatePlayersCards;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.ApplicationGenAPI;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.ProtocolException;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.GameSettingsGenData;
import com.telletia.infra.protocol.dataobjects.ServerErrorGenData;
import com.telletia.infra.protocol.dataobjects.ServerPopupGenData;

import java.util.ArrayList;
import java.util.Hashtable;

public class ApplicationAPI extends ApplicationGenAPI {

    /**
     * A negative port means "not set yet"; init replaces it with the resource value only while it
     * is still negative, so a port assigned before init is kept.
     */
    public static int       SERVER_PORT            = -1;
    /**
     * Public and static, so it can be assigned before init; init loads the resource value only
     * while this is still null.
     */
    public static String    SERVER_ADDRESS;
    private static String   DEFAULT_SERVER_ADDRESS;

    /**
     * Passed to the base constructor along with the storage manager; it is fixed for every
     * instance of this class.
     */
    private final static String GAME_ID = "2";
    
    /**
     * Maps wire type strings to shared wrapper instances; it is filled once by the static block
     * below, and getEnumWrapper consults it before the base class.
     */
    private static final Hashtable<String, EnumWrapper> DataTypesHash = new Hashtable<String, EnumWrapper>();
    static {
        // Each entry pairs a string constant with its DataTypes value; any string not put here,
        // such as the game-settings, server-error and server-popup keys used further down, is
        // resolved by the base class instead.
        DataTypesHash.put(EnumWrapper.STR_LIST_PLAYER_INFO, new EnumWrapper(EnumWrapper.DataTypes.LIST_PLAYER_INFO));
        DataTypesHash.put(EnumWrapper.STR_LIST_DEAL_PLAYERS_CARDS, new EnumWrapper(EnumWrapper.DataTypes.LIST_DEAL_PLAYERS_CARDS));
        DataTypesHash.put(EnumWrapper.STR_LIST_UPDATE_PLAYERS_CARDS, new EnumWrapper(EnumWrapper.DataTypes.LIST_UPDATE_PLAYERS_CARDS));
        DataTypesHash.put(EnumWrapper.STR_TABLE_INFO, new EnumWrapper(EnumWrapper.DataTypes.TABLE_INFO));
        DataTypesHash.put(EnumWrapper.STR_SIT_ON_TABLE, new EnumWrapper(EnumWrapper.DataTypes.SIT_ON_TABLE));
        DataTypesHash.put(EnumWrapper.STR_GAME, new EnumWrapper(EnumWrapper.DataTypes.GAME));
        DataTypesHash.put(EnumWrapper.STR_GAME_UPDATE, new EnumWrapper(EnumWrapper.DataTypes.GAME_UPDATE));
        DataTypesHash.put(EnumWrapper.STR_GAME_STATUS, new EnumWrapper(EnumWrapper.DataTypes.GAME_STATUS));
        DataTypesHash.put(EnumWrapper.STR_BET_OPTIONS, new EnumWrapper(EnumWrapper.DataTypes.BET_OPTIONS));
        DataTypesHash.put(EnumWrapper.STR_UPDATE_POTS, new EnumWrapper(EnumWrapper.DataTypes.UPDATE_POTS));
        DataTypesHash.put(EnumWrapper.STR_UPDATE_COMMUNITY_CARDS, new EnumWrapper(EnumWrapper.DataTypes.UPDATE_COMMUNITY_CARDS));
        DataTypesHash.put(EnumWrapper.STR_UPDATE_LAST_HAND_VALUE, new EnumWrapper(EnumWrapper.DataTypes.UPDATE_LAST_HAND_VALUE));
        DataTypesHash.put(EnumWrapper.STR_UPDATE_PLAYER_BETS, new EnumWrapper(EnumWrapper.DataTypes.UPDATE_PLAYER_BETS));
        DataTypesHash.put(EnumWrapper.STR_UPDATE_DEALER_CARDS, new EnumWrapper(EnumWrapper.DataTypes.UPDATE_DEALER_CARDS));
        DataTypesHash.put(EnumWrapper.STR_UPDATE_PLAYER_CARDS, new EnumWrapper(EnumWrapper.DataTypes.UPDATE_PLAYER_CARDS));
        DataTypesHash.put(EnumWrapper.STR_POTS, new EnumWrapper(EnumWrapper.DataTypes.POTS));
        DataTypesHash.put(EnumWrapper.STR_HAND_WIN, new EnumWrapper(EnumWrapper.DataTypes.HAND_WIN));
        DataTypesHash.put(EnumWrapper.STR_END_ROUND, new EnumWrapper(EnumWrapper.DataTypes.END_ROUND));
        DataTypesHash.put(EnumWrapper.STR_END_GAME, new EnumWrapper(EnumWrapper.DataTypes.END_GAME));
        DataTypesHash.put(EnumWrapper.STR_CLEAR_TABLE, new EnumWrapper(EnumWrapper.DataTypes.CLEAR_TABLE));
        DataTypesHash.put(EnumWrapper.STR_PLAYER, new EnumWrapper(EnumWrapper.DataTypes.PLAYER));
        DataTypesHash.put(EnumWrapper.STR_PLAYER_INFO, new EnumWrapper(EnumWrapper.DataTypes.PLAYER_INFO));
        DataTypesHash.put(EnumWrapper.STR_PLAYER_CARDS, new EnumWrapper(EnumWrapper.DataTypes.PLAYER_CARDS));
        DataTypesHash.put(EnumWrapper.STR_PLAYER_HAND, new EnumWrapper(EnumWrapper.DataTypes.PLAYER_HAND));
        DataTypesHash.put(EnumWrapper.STR_CLEAR_GAME, new EnumWrapper(EnumWrapper.DataTypes.CLEAR_GAME));
        DataTypesHash.put(EnumWrapper.STR_GAME_POPUP, new EnumWrapper(EnumWrapper.DataTypes.GAME_POPUP));
        DataTypesHash.put(EnumWrapper.STR_UPDATE_PLAYER_DATA, new EnumWrapper(EnumWrapper.DataTypes.UPDATE_PLAYER_DATA));
    }

    public ApplicationAPI(DataStoredManager db) {
        super(db, GAME_ID);
    }
    
    @Override
    public void init(Context ctx) {
        // values not set yet are read from the resources
        Resources res = ctx.getResources();
        // Each of the three values is loaded only when it is unset, so values assigned from
        // elsewhere before init take precedence over the resource defaults.
        if(SERVER_ADDRESS == null) {
            SERVER_ADDRESS = res.getString(R.attr.SERVER_ADDRESS);
        }
        if(DEFAULT_SERVER_ADDRESS == null) {
            DEFAULT_SERVER_ADDRESS = res.getString(R.attr.DEFAULT_SERVER_ADDRESS);
        }
        if(SERVER_PORT < 0) {
            SERVER_PORT = res.getInteger(R.attr.SERVER_PORT);
        }
        // Unlike the three values above, the FB_APP_ID resource is read fresh on every call and is
        // not stored in a static field.
        init(ctx, SERVER_ADDRESS, DEFAULT_SERVER_ADDRESS, SERVER_PORT, ctx.getResources().getString(R.attr.FB_APP_ID));
    }

    /* Public Methods (for sending requests to the server)
     */

    /**
     * get a table by tableId. 
     * the request's response should be fetched in the callBack function
     * @param tableId 
     * @param isAsyncAfterResponse	true if a TABLE_INFO response is expected for this request
     */
    public void getTable(String tableId, boolean isAsyncAfterResponse) {
        // Called with the same flag that decides below whether a TABLE_INFO response is expected.
        listenerStartRequest(isAsyncAfterResponse);
        StringProtocol st = new StringProtocol();
        st.put("~Type", "GetTable");
        st.put("TableId", tableId);
        // When isAsyncAfterResponse is false, null is passed as the expected type, so no
        // particular reply type is tied to this request.
        sendMessage(st, (isAsyncAfterResponse ? EnumWrapper.DataTypes.TABLE_INFO : null), isAsyncAfterResponse, true, true);
    }

    public void findASeat(int category) {
        listenerStartRequest(true);
        StringProtocol st = new StringProtocol();
        st.put("~Type", "FindASeat");
        // A negative category leaves out the Category key; for example, findASeat(-1) sends a
        // message that carries only "~Type".
        if (category >= 0) {
            st.put("Category", Integer.toString(category));
        }
        sendMessage(st, EnumWrapper.DataTypes.TABLE_INFO, true, true, true);
    }

    /**
     * StartIndex and ListCode are sent only when they are zero or more, and Count only when it is
     * positive, but Category is always sent, even when negative. For example, (0, 0, -1, 3) sends
     * StartIndex=0 and Category=3 and nothing else.
     */
    public void getPlayerInfoList(int startIndex, int count, int listCode, int category) {
        listenerStartRequest(true);
        StringProtocol st = new StringProtocol();
        st.put("~Type", "GetPlayerInfoList");
        if (startIndex >= 0) {
            st.put("StartIndex", Integer.toString(startIndex));
        }
        if (count > 0) {
            st.put("Count", Integer.toString(count));
        }
        if (listCode >= 0) {
            st.put("ListCode", Integer.toString(listCode));
        }
        st.put("Category", Integer.toString(category));
        sendMessage(st, EnumWrapper.DataTypes.LIST_PLAYER_INFO, true, true, true);
    }

    /**
     * Unlike the seat and list requests, this one does not call listenerStartRequest and passes
     * false as the third argument to sendMessage.
     */
    public void getPlayerInfo(String playerId) {
        StringProtocol st = new StringProtocol();
        st.put("~Type", "GetPlayerInfo");
        st.put("PlayerId", playerId);
        sendMessage(st, EnumWrapper.DataTypes.PLAYER_INFO, false, true, true);
    }

    public void sendDeal(long bet) {
        StringProtocol st = new StringProtocol();
        st.put("~Type", "Deal");
        // The bet is sent as a decimal string, so a bet of 250 becomes Amount="250".
        st.put("Amount", Long.toString(bet));
        sendMessage(st, EnumWrapper.DataTypes.GAME_UPDATE, false, true, true);
    }

    /**
     * The hand actions Hit, Stay, Double and Split share one shape: a message carrying only
     * "~Type", with GAME_UPDATE as the expected response.
     */
    public void sendHit() {
        StringProtocol st = new StringProtocol();
        st.put("~Type", "Hit");
        sendMessage(st, EnumWrapper.DataTypes.GAME_UPDATE, false, true, true);
    }

    public void sendStay() {
        StringProtocol st = new StringProtocol();
        st.put("~Type", "Stay");
        sendMessage(st, EnumWrapper.DataTypes.GAME_UPDATE, false, true, true);
    }

    public void sendDouble() {
        StringProtocol st = new StringProtocol();
        st.put("~Type", "Double");
        sendMessage(st, EnumWrapper.DataTypes.GAME_UPDATE, false, true, true);
    }

    public void sendSplit() {
        StringProtocol st = new StringProtocol();
        st.put("~Type", "Split");
        sendMessage(st, EnumWrapper.DataTypes.GAME_UPDATE, false, true, true);
    }

    public void sendInsurance(boolean isInsurance) {
        StringProtocol st = new StringProtocol();
        // One method covers both answers by choosing the message type: true sends "Insurance" and
        // false sends "NoInsurance".
        if (isInsurance) {
            st.put("~Type", "Insurance");
        } else {
            st.put("~Type", "NoInsurance");
        }
        sendMessage(st, EnumWrapper.DataTypes.GAME_UPDATE, false, true, true);
    }

    /* Methods for parsing server requests
     */
    @Override
    protected EnumWrapperGen getEnumWrapper(String strType) {
        // The local map is checked first, so a string defined both here and in the base class
        // resolves to the blackjack wrapper.
        EnumWrapper eWrap = DataTypesHash.get(strType);
        if (eWrap != null) {
            return eWrap;
        }
        return super.getEnumWrapper(strType);
    }

    @Override
    protected Enum parseData(StringProtocol st, EnumWrapperGen eWrapGen, ArrayList<DataObject> data) throws Exception {
        // Infrastructure types are handed to the base class before the cast below, which would
        // fail for an enum that is not EnumWrapper.DataTypes.
        if (eWrapGen.getType() == EnumWrapperGen.TYPE_ENUM_INFRA) {		
            return super.parseData(st, eWrapGen, data);		
        }		
        EnumWrapper.DataTypes type = (EnumWrapper.DataTypes) eWrapGen.getEnum();
        boolean isList = false;
        String listKey = null;
        switch (type) {
            case TABLE_INFO: {
                // The order of appends fixes the order in the result list: table data first, then
                // player data read under "Table.Player.", then any actions.
                data.add(new TableData(st, "Table.", getEnumWrapper(EnumWrapper.STR_TABLE_INFO)));
                data.add(new UpdatePlayerData(st, "Table.Player.", getEnumWrapper(EnumWrapper.STR_UPDATE_PLAYER_DATA)));
                String prefix = "Actions";
                // The count is read from "Actions." followed by the count key name. Each action
                // sits at "Actions" plus its index and a dot, with no dot before the index, so a
                // count of 2 gives the prefixes "Actions0." and "Actions1.".
                int count = st.getKeyInt(prefix + "." + DataObject.KEY_NAME_COUNT, true);
                for (int index = 0; index < count; ++index) {
                    parseGameAction(st, prefix + index + ".", false, data);
                }
                break;
            }
            case GAME_UPDATE: {
                // Same action walk as the TABLE_INFO case, but without table or player data before
                // it.
                String prefix = "Actions";
                int count = st.getKeyInt(prefix + "." + DataObject.KEY_NAME_COUNT, true);
                for (int index = 0; index < count; ++index) {
                    parseGameAction(st, prefix + index + ".", false, data);
                }
                break;
            }
            case PLAYER_INFO: {
                data.add(new PlayerInfoData(st, "", getEnumWrapper(EnumWrapper.STR_PLAYER_INFO)));
                break;
            }
            case CLEAR_TABLE: {
                data.add(new DataObject(st, "", getEnumWrapper(EnumWrapper.STR_CLEAR_TABLE)));
                break;
            }
            // Types that are in the map but not handled here, such as GAME or POTS, end in a
            // ProtocolException naming the type.
            default: {
                throw new ProtocolException("type = " + type, " no such message type");
            }
        }
        if (isList) {
            parseList(st, getEnumWrapper(listKey), data);
        }
        return type;
    }

    @Override
    protected GameSettingsGenData parseGameSettings(StringProtocol st) throws Exception {
        // The settings, error and popup parsers use string keys that are absent from
        // DataTypesHash, so getEnumWrapper resolves them through the base class.
        return new GameSettingsData(st, "", getEnumWrapper(EnumWrapper.STR_GAME_SETTINGS));
    }

    @Override
    protected ServerErrorGenData parseServerError(StringProtocol st) throws Exception {
        return new ServerErrorData(st, "", getEnumWrapper(EnumWrapper.STR_SERVER_ERROR));
    }

    @Override
    protected ServerPopupGenData parseServerPopupData(StringProtocol st, String prefix) throws Exception {
        // Unlike the settings and error parsers, this one reads under the prefix given by the
        // caller rather than the empty prefix.
        return new ServerPopupData(st, prefix, getEnumWrapper(EnumWrapper.STR_SERVER_POPUP));
    }

    @Override
    protected void parseList(StringProtocol st, EnumWrapperGen eWrapGen, ArrayList<DataObject> data) throws Exception {
        // Infrastructure list types are delegated to the base class, and a missing enum returns
        // without adding anything to data.
        if (eWrapGen.getType() == EnumWrapperGen.TYPE_ENUM_INFRA) {
            super.parseList(st, eWrapGen, data);
            return;
        }
        EnumWrapper.DataTypes type = (EnumWrapper.DataTypes) eWrapGen.getEnum();
        if (type == null) {
            return;
        }
        DataObjectList l = null;
        String elementPrefix = "Elements";
        switch (type) {
            case LIST_PLAYER_INFO: {
                // DataObjectList reads its element count from the message, and the array is sized
                // to match. A count of 3 fills elements from "Elements0.", "Elements1." and
                // "Elements2.", each built with a null wrapper.
                l = new DataObjectList(st, eWrapGen);
                l.list = new PlayerInfoListCategoryData[l.count];
                for (int index = 0; index < l.list.length; ++index) {
                    l.list[index] = new PlayerInfoListCategoryData(st, elementPrefix + index + ".", null);
                }
                break;
            }
            default: {
                throw new ProtocolException("parseList", "no such action = " + type);
            }
        }
        // The whole list goes into data as one DataObjectList entry, not as separate elements.
        data.add(l);
    }

    /*
     * Parsing a single GameAction object found at the given prefix
     */
    protected void parseGameAction(StringProtocol st, String prefix, boolean isList, ArrayList<DataObject> data) throws Exception {
        // The type is read under the action's own prefix, for example "Actions0.~ActionType", and
        // resolved through the same lookup used for whole messages.
        String actionType = st.getKeyString(prefix + "~ActionType", true);
        EnumWrapper eWrap = (EnumWrapper) getEnumWrapper(actionType);
        // An action whose type resolves to no wrapper is skipped silently, and the remaining
        // actions are still parsed by the caller's loop.
        if (eWrap == null) {
            return;
        }
        EnumWrapper.DataTypes action = (EnumWrapper.DataTypes) eWrap.getEnum();
        switch (action) {
            case UPDATE_POTS: {
                // A pots update yields two entries read under the same prefix: an END_ROUND marker
                // first, then the pots data, so consumers see the round end before the pots.
                data.add(new DataObject(st, prefix, getEnumWrapper(EnumWrapper.STR_END_ROUND)));
                data.add(new CommunityPotsData(st, prefix, getEnumWrapper(EnumWrapper.STR_UPDATE_POTS)));
                break;
            }
            case UPDATE_COMMUNITY_CARDS: {
                data.add(new CommunityCardsData(st, prefix, getEnumWrapper(EnumWrapper.STR_UPDATE_COMMUNITY_CARDS)));
                break;
            }
            case UPDATE_LAST_HAND_VALUE: {
                data.add(new LastHandValueData(st, prefix, getEnumWrapper(EnumWrapper.STR_UPDATE_LAST_HAND_VALUE)));
                break;
            }
            case UPDATE_PLAYER_CARDS: {
                data.add(new UpdatePlayersCards(st, prefix, getEnumWrapper(EnumWrapper.STR_UPDATE_PLAYER_CARDS)));
                break;
            }
            case UPDATE_DEALER_CARDS: {
                data.add(new UpdateDealerCardsData(st, prefix, getEnumWrapper(EnumWrapper.STR_UPDATE_DEALER_CARDS)));
                break;
            }
            case BET_OPTIONS: {
                data.add(new BetOptionsData(st, prefix, getEnumWrapper(EnumWrapper.STR_BET_OPTIONS)));
                break;
            }
            case END_GAME: {
                data.add(new EndGameData(st, prefix, getEnumWrapper(EnumWrapper.STR_END_GAME)));
                // The end of a game and a bets update each add an UpdatePlayerData entry read
                // under the same action prefix, right after their own entry.
                data.add(new UpdatePlayerData(st, prefix, getEnumWrapper(EnumWrapper.STR_UPDATE_PLAYER_DATA)));
                break;
            }
            case UPDATE_PLAYER_BETS: {
                data.add(new UpdatePlayerBetsData(st, prefix, getEnumWrapper(EnumWrapper.STR_UPDATE_PLAYER_BETS)));
                data.add(new UpdatePlayerData(st, prefix, getEnumWrapper(EnumWrapper.STR_UPDATE_PLAYER_DATA)));
                break;
            }
            case CLEAR_GAME: {
                data.add(new DataObject(st, "", getEnumWrapper(EnumWrapper.STR_CLEAR_GAME)));
                break;
            }
            case GAME_POPUP: {
                data.add(new GamePopupData(st, prefix, getEnumWrapper(EnumWrapper.STR_GAME_POPUP)));
                break;
            }
            // An action type that has a wrapper but no case here, such as PLAYER or HAND_WIN,
            // stops the whole parse with a ProtocolException.
            default: {
                throw new ProtocolException("GameUpdate", "no such action = " + action);
            }
        }
    }
}
