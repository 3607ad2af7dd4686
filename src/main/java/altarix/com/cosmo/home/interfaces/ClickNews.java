/*
 * Callback contract pairing a position with a News item, plus a callback that takes only a
 * position.
 */
package altarix.com.cosmo.home.interfaces;

import altarix.com.cosmo.model.News;

public interface ClickNews {
    public void OnClickNews(int postion, News news);

    void OnClickLanguage(int postion);
}
