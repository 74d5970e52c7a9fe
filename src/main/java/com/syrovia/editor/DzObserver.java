/*
 * Groups the observer callbacks: one for property changes, one for collection changes, and one
 * interface combining both.
 */
package com.syrovia.editor;

public interface DzObserver {

    interface DzPropertyObserver extends DzObserver {
        void onPropertyChanged(DzProvider.DzPropertyChangedInfo changeInfo);
    }

    interface DzCollectionObserver extends DzObserver {
        void onCollectionChanged(DzProvider.DzCollectionChangedInfo changeInfo);
    }

    interface DzPropertyCollectionObserver extends DzPropertyObserver, DzCollectionObserver {

    }
}
