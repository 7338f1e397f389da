/*
 * Defines the blackjack message kinds as an enum and, beside it, a wire-name string constant for
 * each kind. There are 27 enum members, and each one has a STR_ constant with the same suffix. The
 * class wraps any Enum for the shared EnumWrapperGen protocol layer. It reports one fixed type
 * code, TYPE_ENUM_GAME, whichever constant it wraps. Any mapping from an enum member to its string
 * is done outside this file.
 */
package com.telletia.blackjack.protocol;

import com.telletia.infra.protocol.EnumWrapperGen;

public class EnumWrapper extends EnumWrapperGen {

	/**
	 * The string constants below follow a different order from this enum (for example, STR_POTS
	 * comes before STR_UPDATE_POTS), so pair a member with its string by name, not by position.
	 */
	public enum DataTypes
	{
		LIST_PLAYER_INFO,
		LIST_DEAL_PLAYERS_CARDS,
		LIST_UPDATE_PLAYERS_CARDS,
		TABLE_INFO,
		SIT_ON_TABLE,
		GAME,
		GAME_UPDATE,
		GAME_STATUS,
		BET_OPTIONS,
		UPDATE_POTS,
		UPDATE_COMMUNITY_CARDS,
		END_ROUND,
		END_GAME,
		CLEAR_TABLE,
		PLAYER,
		PLAYER_INFO,
		PLAYER_CARDS,
		UPDATE_LAST_HAND_VALUE,
		UPDATE_DEALER_CARDS,
		UPDATE_PLAYER_CARDS,
		HAND_WIN,
		UPDATE_PLAYER_BETS,
		POTS,
		PLAYER_HAND,
		CLEAR_GAME,
		GAME_POPUP,
		UPDATE_PLAYER_DATA
	}
		
	/**
	 * Each value is the text used on the wire, and it does not always follow the suffix word for
	 * word; for example, STR_PLAYER_CARDS holds "PlayersCards".
	 */
	public static final String STR_LIST_PLAYER_INFO    		= "PlayerInfoList";
	public static final String STR_LIST_DEAL_PLAYERS_CARDS	= "DealPlayersCards";
	public static final String STR_LIST_UPDATE_PLAYERS_CARDS= "UpdatePlayersCards";
	public static final String STR_TABLE_INFO 				= "TableInfo";
	public static final String STR_SIT_ON_TABLE				= "SitOnTable";
	public static final String STR_GAME 					= "Game";
	public static final String STR_GAME_UPDATE 				= "GameUpdate";
	public static final String STR_GAME_STATUS 				= "GameStatus";
	public static final String STR_BET_OPTIONS				= "BetOptions";
	public static final String STR_POTS						= "Pots"; 
	public static final String STR_UPDATE_POTS				= "UpdatePots"; 
	public static final String STR_UPDATE_COMMUNITY_CARDS	= "UpdateCommunityCards";
	public static final String STR_END_ROUND				= "EndRound";
	public static final String STR_END_GAME					= "EndGame";
	public static final String STR_CLEAR_TABLE				= "ClearTable";
	public static final String STR_PLAYER_INFO				= "PlayerInfo";
	public static final String STR_PLAYER					= "Player";
	public static final String STR_PLAYER_CARDS				= "PlayersCards";
	public static final String STR_UPDATE_LAST_HAND_VALUE	= "UpdateLastHandValue";
	public static final String STR_UPDATE_DEALER_CARDS		= "UpdateDealerCards";
	public static final String STR_UPDATE_PLAYER_CARDS		= "UpdatePlayersCards";
	public static final String STR_HAND_WIN					= "HandWin";
	public static final String STR_UPDATE_PLAYER_BETS		= "UpdatePlayerBets";
	public static final String STR_PLAYER_HAND				= "PlayerHand";
	public static final String STR_CLEAR_GAME				= "ClearGame";
	public static final String STR_GAME_POPUP				= "GamePopup";
	public static final String STR_UPDATE_PLAYER_DATA		= "UpdatePlayerData";
	
	/**
	 * Passes the wrapped enum value straight to EnumWrapperGen; nothing here checks which enum it
	 * belongs to.
	 */
	public EnumWrapper(Enum object) {
		super(object);
	}

	@Override
	public int getType() {
		// Returns the inherited TYPE_ENUM_GAME code for every wrapped constant, so the type does
		// not depend on the wrapped value.
		return TYPE_ENUM_GAME;
	}
}
