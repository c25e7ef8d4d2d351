// Stand-in for Firebase's Query under a short name (j; the app never names it, only chains it): delegates to Query.
package com.google.firebase.database;

public class j {
    final Query query;

    j(Query query) {
        this.query = query;
    }

    /** orderByChild */
    public j e(String child) {
        return new j(query.orderByChild(child));
    }

    /** equalTo */
    public j d(String value) {
        return new j(query.equalTo(value));
    }

    /** addValueEventListener with the short-named listener and snapshot. */
    public l a(l listener) {
        query.a(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                listener.a(new a(snapshot));
            }

            @Override
            public void onCancelled(DatabaseError error) {
                listener.a(new b(error));
            }
        });
        return listener;
    }
}
