package com.telleza.durak.interfaces;

/**
 * Основной интерфейс для общения классов приложения (Оnservable).
 */

public interface IObservable {

	/**
	 * Регистрация наблюдателя
	 */
	void registerObserver(IObserver observer);
	
	/**
	 * Снятие наблюдателя (дерегистрация)
	 */
	void removeObserver(IObserver observer);
	
	/**
	 * Оповещение наблюдателей об изменениях
	 * @param message - сообщение об объекте-источнике события
	 * @param data - данные о событии 
	 */
    void notifyObservers(IObservable message, int data);
    
    /**
	 * Оповещение наблюдателей об изменениях
	 * @param data - данные о событии 
	 */
    void notifyObservers(int data);

}
