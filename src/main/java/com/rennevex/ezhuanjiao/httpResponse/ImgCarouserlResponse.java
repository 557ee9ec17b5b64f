/*
 * Carousel reply whose result holds a list of ImageCarousel items.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.ImageCarousel;

import java.util.List;

public class ImgCarouserlResponse extends Response{
    public List<ImageCarousel> result;

}
