package com.bravadex.tmreader.business.bookshelf.content.card.type.base;

/**
 * One item of the card shelf: its payload and its view type (0 empty, 1 book, 2 folder, 3-7
 * recommend cards).
 */
public class CardItem<T> {
    private final T data;
    private final int type;

    public CardItem(T data, int type) {
        this.data = data;
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
