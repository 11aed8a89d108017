/*
 * Declares the callback that observers implement and the integer event codes passed as its data
 * argument; Card, for example, sends MESSAGE_CARD_SHIRT_CHANGED from setShirt. The values are not
 * contiguous, and update receives only the number to tell events apart, so a new code needs a
 * value no other constant uses.
 */
package com.telleza.durak.interfaces;

/**
 * Основной интерфейс для общения классов приложения (Оbserver).
 */
public interface IObserver {
	
	/* Константы, идентифицирующие сообщения-события */

	int MESSAGE_ATTACK_COMPLETE = 0;

	int MESSAGE_THROW_COMPLETE = 1;
	
	int MESSAGE_DEFENCE_COMPLETE = 2;

	int MESSAGE_REFRESH_PLAYER = 5;
	
	int MESSAGE_BEATEN = 8;
	
	int MESSAGE_TAKE = 9;

	int MESSAGE_BOT_MOVE = 10;
	
	int MESSAGE_ANIM_CARD_PACK2PLAYER = 11;
	
	int MESSAGE_ANIM_CARD_FROM_PLAYER2GF = 12;
	
	int MESSAGE_ANIM_PLAYER_DEFENCE = 13;
	
	int MESSAGE_ANIM_PLAYER_ATTACK = 14;
	
	int MESSAGE_ANIM_PLAYER_WAIT = 15;
	
	int MESSAGE_ANIM_PLAYER_THROW = 16;
	
	int MESSAGE_PACK_NEW_CREATED = 17;
	
	int MESSAGE_PACK_POP_CARD = 18;
	
	int MESSAGE_CARD_SHIRT_CHANGED = 19;
	
	int MESSAGE_REFILLED = 20;
	
	int MESSAGE_PUT_CARD_2GF = 21;
	
	int MESSAGE_ANIM_GF2STOCK = 22;
	
	int MESSAGE_GF_CLEARED = 23;
	
	int MESSAGE_STOCK_CARD_ADDED = 24;
	
	int MESSAGE_STOCK_CLEARED = 25;
	
	int MESSAGE_DEFENCE_PASSED = 26;
	
	/**
	 * Constants without the MESSAGE_ prefix share one value space with the rest.
	 */
	int CHECK_FORWARD = 27;
	
	int CHOOSED_FORWARD = 28;
	
	int NEW_CON_STARTED = 29;
	
	int PLAYER_CARDS_COUNT_CHANGED = 30;
	
	int MESSAGE_ANIM_GF2PLAYER = 31;
	
	int MESSAGE_ANIM_CARD_TO_ANIM = 32;
	
	int MESSAGE_ANIM_TRUMP_FORWARDING = 34;
	
	int MESSAGE_ANIM_TRUMP_FORWARDING_FINISH = 35;
	
	int MESSAGE_DISABLE_BUTTONS = 36;

	/**
	 * Метод-обработчик события (вызывается при наступлении события у Observable-объекта)
	 * @param observable - объект-источник события
	 * @param data - информация о событии
	 */
	void update(IObservable observable, int data);
	
}
