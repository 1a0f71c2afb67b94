/*
 * Gson model of a point summary whose Result turns raw point counters into derived figures.
 * Getters combine fields, and the two etc getters first call setEtc. setEtc rebuilds a total from
 * the counters and stores it as an extinct or a used figure, depending on how it compares with
 * currentPoint.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class PointHistory {

    public class Result {
        @SerializedName("expiredAtNextMonth")
        int expiredAtNextMonth = 0;

        @SerializedName("currentPoint")
        int currentPoint = 0;

        @SerializedName("totalPoint")
        int totalPoint = 0;

        @SerializedName("expiredPoint")
        int expiredPoint = 0;

        @SerializedName("raffleUsed")
        int raffleUsed = 0;

        @SerializedName("shopUsed")
        int shopUsed = 0;

        @SerializedName("game")
        int game = 0;

        @SerializedName("gameShop")
        int gameShop = 0;

        @SerializedName("gameReward")
        int gameReward = 0;

        @SerializedName("tnk")
        int tnk = 0;

        @SerializedName("iga")
        int iga = 0;

        @SerializedName("recommendPoint")
        int recommendPoint = 0;

        @SerializedName("teamRegister")
        int teamRegister = 0;

        int extinctionEtcPoint = 0;

        int usedEtcPoint = 0;


        public int getExpiredAtNextMonth() {
            return this.expiredAtNextMonth;
        }

        public int getCurrentPoint() {
            return this.currentPoint;
        }

        public int getTotalPoint() {
            return this.totalPoint;
        }

        public int getExpiredPoint() {
            return this.expiredPoint;
        }

        public int getRaffleUsed() {
            return this.raffleUsed;
        }

        /**
         * Counts game shop spending as shop spending, so getUsedCash equals raffleUsed + shopUsed
         * + gameShop.
         */
        public int getShopUsed() {
            return this.shopUsed + this.gameShop;
        }

        public int getUsedCash() {
            return getRaffleUsed() + getShopUsed();
        }


        public int getGame() {
            return this.game;
        }

        public int getGameShop() {
            return this.gameShop;
        }

        public int getGameReward() {
            return this.gameReward;
        }

        private int getIga() {
            return this.iga;
        }

        private int getTnk() {
            return this.tnk;
        }

        public int getRecommendPoint() {
            return recommendPoint;
        }

        public int getFreeCash() {
            return getTnk() + getIga();
        }


        /**
         * Adds teamRegister and gameReward on top of totalPoint.
         */
        public int getTotal() {
            return this.totalPoint + this.teamRegister + this.gameReward;
        }


        /**
         * Takes the tnk, iga, game reward and recommend counters out of totalPoint; setEtc adds
         * them straight back.
         */
        public int getStep() {
            return getTotalPoint() - (
                    getTnk()
                            + getIga()
                            + getGameReward()
                            + getRecommendPoint());
        }

        /**
         * Negates the stored value, so 700 is returned as -700.
         */
        public int getUsedEtcPoint() {
            setEtc();
            return this.usedEtcPoint * -1;
        }

        /**
         * Recomputes first, then turns a negative stored value positive in place.
         */
        public int getExtinctionEtcPoint() {
            setEtc();

            if (this.extinctionEtcPoint < 0) {
                this.extinctionEtcPoint = this.extinctionEtcPoint * -1;
            }
            return this.extinctionEtcPoint;
        }


        // Stores the summed point total as extinct or used "etc" points, depending on how it compares to the current point
        public void setEtc() {
            // The subtractions in getStep cancel here, leaving totalPoint + raffleUsed + gameShop
            // + shopUsed + game; for example 500 + 100 + 20 + 50 + 30 = 700.
            int total = getStep()
                    + getTnk()
                    + getIga()
                    + getGameReward()
                    + getRecommendPoint()
                    + (getRaffleUsed() + getGameShop() + this.shopUsed + getGame());

            // With currentPoint 800, the 700 goes to extinctionEtcPoint; with 600, it goes to
            // usedEtcPoint; when the two are equal, neither field changes.
            if (total < getCurrentPoint()) {
                this.extinctionEtcPoint = total;
            } else if (total > getCurrentPoint()) {
                this.usedEtcPoint = total;
            }
        }
    }

    @SerializedName("result")
    private PointHistory.Result result;

    @SerializedName("error")
    private Error error;

}
